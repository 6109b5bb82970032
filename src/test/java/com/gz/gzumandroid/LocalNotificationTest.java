/*
 * Robolectric test of local notifications through the Unity bridge. Scheduling sets an alarm and
 * records the entry under its id. Firing the alarm posts a notification with its title, text,
 * small icon and a tap intent back to the activity. Clearing one id, or all of them, removes the
 * entries and the notification.
 */
package com.gz.gzumandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.gz.gzumunityandroid.GZUMUnityAndroid;
import com.zaltetor.tlmnonline12000.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // GZLocalNotificationUtil keeps the first preferences it sees; each test has a new app.
        for (String name : new String[]{"preferences", "editor"}) {
            // Both static fields are set to null by reflection, so the next call fetches them
            // again from this test's application.
            Field field = GZLocalNotificationUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // addLocalNotify reads the icons from the bridge, so they are set here; the small one is
        // checked on the posted notification.
        GZUMUnityAndroid.sharedInstance().initActivity(activity, R.drawable.umeng_push_notification_default_small_icon, R.drawable.umeng_push_notification_default_large_icon);
    }

    @Test
    public void alarmPostsTheNotificationAndClearingDropsIds() throws Exception {
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));

        long now = System.currentTimeMillis();
        // Delay 3600 s, id 7. getLocalNotifyIds is a JSON object keyed by the id as text, so key
        // "7" holds the entry with its title.
        GZUMUnityAndroid.addLocalNotify(3600, "Daily bonus", "Your chips are waiting", 7, "default");
        assertEquals("Daily bonus", new JSONObject(GZUMUnityAndroid.getLocalNotifyIds()).getJSONObject("7").getString("title"));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The time passes through whole epoch seconds, so the trigger can fall just under now plus
        // 3,600,000 ms; the 2000 ms delta absorbs that and the test's own run time.
        assertEquals(now + 3600_000, alarm.getTriggerAtMs(), 2000);
        alarms.fireAlarm(alarm);
        // Idling the main looper runs the work the alarm broadcast queued, so the notification
        // exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = notifications.getNotification(7);
        assertEquals("Daily bonus", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your chips are waiting", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.umeng_push_notification_default_small_icon, notification.getSmallIcon().getResId());
        // The tap intent targets the activity given to initActivity and carries the param {"id":7}
        // that addLocalNotify built.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(activity.getClass().getName(), tap.getComponent().getClassName());
        assertEquals(7, new JSONObject(tap.getStringExtra("param")).getInt("id"));

        GZUMUnityAndroid.addLocalNotify(60, "Tournament", "Starts soon", 8, "default");
        // Clearing id 8 removes its entry and its alarm. The alarm of id 7 has already fired, so
        // no alarm is left, yet 7 stays listed until it is cleared.
        GZUMUnityAndroid.clearLocalNotify(8);
        JSONObject ids = new JSONObject(GZUMUnityAndroid.getLocalNotifyIds());
        assertTrue(ids.has("7"));
        assertFalse(ids.has("8"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // clearAllLocalNotify drops every recorded id and also the posted notification 7.
        GZUMUnityAndroid.clearAllLocalNotify();
        assertEquals(0, new JSONObject(GZUMUnityAndroid.getLocalNotifyIds()).length());
        assertEquals(0, notifications.size());
    }
}
