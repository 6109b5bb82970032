/*
 * Schedules wake-up alarms that broadcast to GZAlarmReceiver and cancels them, pairing the two
 * calls through a PendingIntent keyed by requestCode.
 */
package com.gz.gzumandroid.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public class GZAlarmTimerUtil {
    public static void setAlarmTimer(Context context, int requestCode, long time, Map<String, Serializable> params) {
        Intent intent = new Intent(context, GZAlarmReceiver.class);
        if (params != null) {
            Iterator iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // Each map entry becomes an extra under its own key; GZAlarmReceiver reads only
                // "KEY_NOTIFY", so the notification JSON has to go under that key.
                intent.putExtra(key, params.get(key));
            }
        }

        // With FLAG_UPDATE_CURRENT, a second call using the same requestCode overwrites the stored
        // extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager mAlarmManager = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));

        // From KitKat, plain set() may be deferred, so a zero-length window requests delivery at
        // time, a wall-clock value in milliseconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAlarmManager.setWindow(AlarmManager.RTC_WAKEUP, time, 0, pendingIntent);
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    public static void cancelAlarmTimer(Context context, String className, int requestCode) {

        // PendingIntent matching ignores extras, so this bare intent still finds the scheduled
        // alarm.
        Intent intent = new Intent(context, GZAlarmReceiver.class);
        //该getBroadcast方法中的requestCode参数必须与setAlarmTimer()中的requestCode参数一致
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //取消已设置的定时广播
        AlarmManager mAlarmManager = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));
        mAlarmManager.cancel(pendingIntent);
    }

}
