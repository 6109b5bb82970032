// Stand-in for the Umeng push SDK's UMessage: one push message (title, text and the sender's extra
// key-value pairs), as the push service hands it to the app. getRaw() is its JSON form.
package com.umeng.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public final String title;
    public final String text;
    public final Map<String, String> extra;

    public UMessage(String title, String text, Map<String, String> extra) {
        this.title = title;
        this.text = text;
        this.extra = extra == null ? new HashMap<String, String>() : extra;
    }

    /** {"title": .., "text": .., "extra": {..}} */
    public JSONObject getRaw() {
        JSONObject raw = new JSONObject();
        try {
            raw.put("title", title);
            raw.put("text", text);
            raw.put("extra", new JSONObject(extra));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return raw;
    }
}
