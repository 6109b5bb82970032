/*
 * Handles the alarm broadcasts that GZAlarmTimerUtil schedules: the JSON in the "KEY_NOTIFY" extra
 * becomes a GZNotifyObject, which is passed to GZLocalNotificationUtil.notifyByAlarmByReceiver.
 */
package com.gz.gzumandroid.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gz.gzumandroid.GZLocalNotificationUtil;
import com.gz.gzumandroid.GZNotifyObject;

public class GZAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and blank payloads are skipped, and any Exception from parsing or posting
        // is printed and dropped.
        try {
            if (intent != null) {
                String notifyJson = intent.getStringExtra("KEY_NOTIFY");
                if (notifyJson != null && notifyJson.trim().length() != 0) {
                    GZLocalNotificationUtil.notifyByAlarmByReceiver(context, GZNotifyObject.from(notifyJson));
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
}
