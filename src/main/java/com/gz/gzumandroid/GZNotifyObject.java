package com.gz.gzumandroid;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * One local notification as GZLocalNotificationUtil schedules it. to() turns it into the JSON text
 * that travels in the alarm's "KEY_NOTIFY" extra, and from() reads it back, activity class
 * included.
 */
public class GZNotifyObject {
    /** Id of the notification (and of its alarm). */
    public int id;
    public String title;
    public String content;
    public String subText;
    /** Wall-clock time in ms at which the alarm fires. */
    public long firstTime;
    public int icon;
    public int bigIcon;
    /** Activity that a tap opens. */
    public Class<?> activityClass;
    /** Handed to the activity in the "param" extra on a tap. */
    public String param;

    public static String to(GZNotifyObject object) throws IOException {
        try {
            JSONObject json = new JSONObject();
            // The id is stored under the "type" key, and from() reads it back from "type", so both
            // keys must change together.
            json.put("type", object.id);
            json.put("title", object.title);
            json.put("content", object.content);
            json.put("subText", object.subText);
            json.put("firstTime", object.firstTime);
            json.put("icon", object.icon);
            json.put("bigIcon", object.bigIcon);
            // activityClass must be set. Its name is written here, and from() resolves it again
            // with Class.forName.
            json.put("activityClass", object.activityClass.getName());
            json.put("param", object.param);
            return json.toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public static GZNotifyObject from(String text) {
        try {
            // A null title, content, subText or param is never put here, so the missing key reads
            // back as null through optString's fallback.
            JSONObject json = new JSONObject(text);
            GZNotifyObject object = new GZNotifyObject();
            object.id = json.getInt("type");
            object.title = json.optString("title", null);
            object.content = json.optString("content", null);
            object.subText = json.optString("subText", null);
            object.firstTime = json.getLong("firstTime");
            object.icon = json.getInt("icon");
            object.bigIcon = json.getInt("bigIcon");
            object.activityClass = Class.forName(json.getString("activityClass"));
            object.param = json.optString("param", null);
            return object;
        } catch (JSONException | ClassNotFoundException e) {
            // A missing "type", "firstTime", "icon", "bigIcon" or "activityClass" key, or a class
            // that cannot be loaded, ends up here with the whole text.
            throw new IllegalArgumentException("not a notification: " + text, e);
        }
    }
}
