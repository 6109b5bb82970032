/*
 * Schedules local notifications as alarms, keeps a JSON record of the pending ones in
 * SharedPreferences, and posts them when an alarm fires. addLocalNotify builds a GZNotifyObject
 * from its arguments, fixes up the fire time and hands a one-entry map to notifyByAlarm.
 * notifyByAlarm registers one alarm per object through GZAlarmTimerUtil and records its id, title
 * and time. When the alarm calls back into notifyByAlarmByReceiver, notifyMsg builds a
 * notification suited to the API level that opens the object's activity. clearLocalNotify and
 * clearAllLocalNotify undo the record, and every record write goes through the one editor cached
 * by getEditor.
 */
package com.gz.gzumandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.gz.gzumandroid.alarm.GZAlarmTimerUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GZLocalNotificationUtil {

    private final static String TAG = "GZLocalNotificationUtil";

    /**
     * Filled in once by getEditor on first use and shared by every later write. Both stay null
     * until then.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;
    /**
     * Used both as the SharedPreferences file name and as the key of the single JSON string stored
     * in that file.
     */
    private static final String TaskId = "PUSK_TASK_ID";

    /**
     * Only entries whose firstTime is positive get an alarm. Others are skipped without any log.
     * The alarm extras carry the id and the form returned by GZNotifyObject.to. If building them
     * or setting the alarm throws IOException, the stack trace is printed, no record is written,
     * and the loop moves on to the next key.
     */
    public static void notifyByAlarm(Context context, Map<Integer, GZNotifyObject> notifications) {
         for (Integer key : notifications.keySet()) {

            // A missing or null entry ends the whole loop at once, so keys after it are not
            // scheduled.
            if (!notifications.containsKey(key)) {
                break;
            }

            GZNotifyObject object = notifications.get(key);

            if (object == null) {
                break;
            }

            if (object.firstTime > 0) {
                try {
                    Map<String ,Serializable> map = new HashMap<>();
                    map.put("KEY_NOTIFY_ID",object.id);
                    map.put("KEY_NOTIFY", GZNotifyObject.to(object));
                    // The alarm uses object.id as its id, so scheduling the same notifyId again
                    // takes the same id and overwrites the stored record.
                    GZAlarmTimerUtil.setAlarmTimer(context,object.id,object.firstTime,map);
                    // The record is written only after setAlarmTimer returns, so it lists only ids
                    // whose alarm call did not throw.
                    addIdToSharedPreferences(context,object.id,object.title, object.firstTime);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called when an alarm fires. The notification is posted under object.id, which matches the
     * scheduled id.
     */
    public static void notifyByAlarmByReceiver(Context context,GZNotifyObject object){
        // Null arguments are ignored, so no notification is posted.
        if(context==null || object==null){
            return;
        }

        NotificationManager _nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // msgTime is the current time, which is always positive, so the msgTime check in notifyMsg
        // never drops this call.
        notifyMsg(context, object, object.id, System.currentTimeMillis(), _nm);
    }

    /**
     * 发送通知
     */
    @SuppressLint("WrongConstant")
    private static void notifyMsg(Context context, GZNotifyObject object, int index, long msgTime, NotificationManager _nm) {
        // Posts one notification under id index, so posting again with the same index replaces the
        // one on screen. A null manager is looked up from the context, and a msgTime of zero or
        // less drops the call.
        if(context==null || object==null){
            return;
        }
        if(_nm==null){
            _nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if(msgTime<=0){
            return;
        }

        // Tapping opens object.activityClass. FLAG_ACTIVITY_NEW_TASK is required when the context
        // starting the activity is not itself an activity.
        Intent intent = new Intent(context, object.activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The extra is added only when param is non-blank, so for a null or whitespace-only param
        // the opened activity gets no "param" extra at all.
        if (object.param != null && object.param.trim().length() > 0) {
            intent.putExtra("param",object.param);
        }

        Notification notification = null;

        String content = object.content;

        // The request code is object.id, so each id gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, object.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Builders are chosen by API level: 26 and up need a channel, while 23–25 and 16–22 use
        // the builder without one. Below 16 no branch matches, notification stays null and nothing
        // is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Every notification uses the package name as its channel id, so they all share one
            // channel. Creating an existing channel again only updates its name and description,
            // so the lights and vibration set below take effect only the first time.
            String id = context.getPackageName();
            String name = object.title;
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setDescription(object.content);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            _nm.createNotificationChannel(channel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id);
            builder.setAutoCancel(true).setContentIntent(contentIntent)
                    .setChannelId(id)
                    .setTicker(object.title)
                    .setContentTitle(object.title)
                    .setContentText(object.content)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setOngoing(false)
                    .setSmallIcon(object.icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), object.bigIcon))
                    .setWhen(System.currentTimeMillis());

            // Sub-text is set only when it is non-blank. The same check is repeated in each
            // branch.
            if(object.subText!=null && object.subText.trim().length()>0){
                builder.setSubText(object.subText);
            }

            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(object.title)
                    // 设置状态栏上显示的消息
                    .setTicker(object.title)
                    // 设置状态栏下拉显示的详细内容
                    .setContentText(content)
                    // 设置此通知显示的图标
                    .setSmallIcon(object.icon)
                    // 设置大图标
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), object.bigIcon))
                    // 设置点击通知时的操作
                    .setContentIntent(contentIntent)
                    // 设置点击后通知自动消失
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setWhen(System.currentTimeMillis());

            if(object.subText!=null && object.subText.trim().length()>0){
                builder.setSubText(object.subText);
            }

            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setTicker(object.title)
                    .setContentTitle(object.title)
                    .setContentText(object.content)
                    .setOngoing(false)
                    .setSmallIcon(object.icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), object.bigIcon))
                    .setWhen(System.currentTimeMillis());

            if(object.subText!=null && object.subText.trim().length()>0){
                builder.setSubText(object.subText);
            }

            notification = builder.build();
        }

        if (notification != null) {
            _nm.notify(index, notification);
        }
    }

    /**
     * 新增通知
     */
    public static void addLocalNotify(Activity activity, int notifyId, String content, String title, int firstTimeSeconds, int iconResId,String param) {
        // Passes 0 as bigIconResId, so the large icon falls back to iconResId.
        addLocalNotify(activity,notifyId,content,title,firstTimeSeconds,iconResId,0,param);
    }

    /**
     * 新增通知
     * @param bigIconResId 为 0 时使用 iconResId
     */
    public static void addLocalNotify(Activity activity, int notifyId, String content, String title, int firstTimeSeconds, int iconResId,int bigIconResId,String param) {
        // firstTimeSeconds is read as epoch seconds. For example, 1700000000
        // becomes 1700000000000 ms. Any value already in the past is moved to now plus 10 s.
        long time = firstTimeSeconds * 1000L;
        // The product above uses a long factor, so large second counts such as 1700000000 do not
        // overflow int.
        long currentDate = System.currentTimeMillis();

        //时间向后移动10秒
        if (time < currentDate) {
            currentDate += (10 * 1000);
            time = currentDate;
        }

        // A one-entry map keyed by notifyId, the shape notifyByAlarm takes.
        Map<Integer, GZNotifyObject> map = new HashMap<>();

        GZNotifyObject gzObj = new GZNotifyObject();
        // The caller's own activity class becomes the tap target, so the notification reopens
        // whichever activity scheduled it.
        gzObj.activityClass = activity.getClass();
        gzObj.content = content;
        gzObj.firstTime = time;
        gzObj.icon = iconResId;
        if(bigIconResId==0){
            gzObj.bigIcon = iconResId;
        }else{
            gzObj.bigIcon = bigIconResId;
        }

        gzObj.title = title;
        gzObj.id = notifyId;
        gzObj.param = param;
        map.put(gzObj.id, gzObj);

        notifyByAlarm(activity, map);
    }

    /**
     * 取消到点通知
     */
    public static void clearLocalNotify(Context context,int id){
        // Cancels the alarm for this id, then drops its record. Any exception from either step is
        // logged, and if cancelling throws, the record stays.
        try {
            GZAlarmTimerUtil.cancelAlarmTimer(context,"TIMER_ACTION",id);
            removeIdToSharedPreferences(context, id);
        }catch (Exception e){
            Log.e(TAG,"取消通知失败",e);
        }
    }

    /**
     * Cancels every notification this app is showing and resets the record to an empty JSON
     * object. Alarms scheduled earlier are left as they are.
     */
    public static void clearAllLocalNotify(Context activity){
        try{
            NotificationManager _nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            _nm.cancelAll();

            JSONObject obj = new JSONObject();
            getEditor(activity).putString(TaskId, obj.toString());
            // Both getEditor calls return the same cached editor, so this synchronous commit
            // writes the put above.
            getEditor(activity).commit();
        }catch (Exception e){
            Log.e(TAG,"取消通知失败",e);
        }
    }

    /**
     * 获取当前保存到 SharedPreferences 中的通知任务的 id 集合
     */
    public static String getLocalNotifyIds(Context activity){
        // Reads the same file and key that getEditor writes. An absent or empty value is replaced
        // by "{}", so callers always get text that parses as an empty or filled JSONObject.
        String s = activity.getSharedPreferences(TaskId, Context.MODE_PRIVATE)
                .getString(TaskId, "");
        if(s==null || s.isEmpty()){
            s = new JSONObject().toString();
        }
        return s;
    }

     /**
      * Rewrites the whole record keyed by the id as text. For example, id 5, title "Daily" and
      * time 1700000010000 are stored as {"5":{"id":5,"title":"Daily","time":1700000010000}}
      * alongside the other ids. A JSONException is printed and leaves the stored string unchanged.
      */
     private static void addIdToSharedPreferences(Context context,int id,String title,long time){
        try {
            String idTemp = getLocalNotifyIds(context);
            JSONObject tempObj = new JSONObject(idTemp);

            if(tempObj.has(""+id)){
                tempObj.remove(""+id);
            }

            JSONObject item = new JSONObject();
            item.put("id",id);
            item.put("title",title);
            item.put("time",time);

            tempObj.put(""+id, item);

            getEditor(context).putString(TaskId,tempObj.toString());
            getEditor(context).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing an id that is not present still rewrites the same record. A parse error is printed
     * and nothing is written.
     */
    private static void removeIdToSharedPreferences(Context context,int id){
        try {
            String idTemp = getLocalNotifyIds(context);
            JSONObject tempObj = new JSONObject(idTemp);

            if(tempObj.has(""+id)){
                tempObj.remove(""+id);
            }

            getEditor(context).putString(TaskId,tempObj.toString());
            getEditor(context).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the TaskId preferences file and its editor once, then returns that same editor on
     * every call. Puts from one caller therefore stay pending for all callers until someone
     * commits.
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(TaskId, Context.MODE_PRIVATE);
            if (editor == null) editor = preferences.edit();
        }

        return editor;
    }
}
