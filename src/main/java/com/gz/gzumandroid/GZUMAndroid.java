package com.gz.gzumandroid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.gz.gzumandroid.heart.HeartHolder;
import com.umeng.message.PushAgent;
import com.umeng.message.UMessage;
import com.umeng.message.UmengNotifyClickActivity;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.meizu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Push wrapper behind GZUMUnityAndroid. It sets up the Umeng push service and its vendor channels,
 * keeps the device token, hands incoming pushes and notification taps to the MessageCallBack (and
 * keeps the last one), runs tags and aliases through the push service, and schedules local
 * notifications through GZLocalNotificationUtil with the activity and icons from initActivity.
 */
public class GZUMAndroid {
    private static final String TAG = "GZUMAndroid";

    /** Receives {"result": .., "code": .., "msg": ..}; code "0" is success. */
    public interface UMSettingCallBack {
        void result(String json);
    }

    public interface MessageCallBack {
        void receiveToken(String token);

        void receiveNotification(String jsonStr);

        void dealWithCustomAction(String extraJsonStr);
    }

    /**
     * Volatile, so a thread that skips the lock in sharedInstance still sees a fully built
     * instance.
     */
    private static volatile GZUMAndroid instance;

    private Application application;
    private Activity activity;
    private int smallIcon;
    private int largeIcon;
    /**
     * These are written by the caller and read in the push callbacks. Volatile makes each read see
     * the latest write.
     */
    private volatile MessageCallBack messageCallBack;
    private volatile String deviceToken;
    /**
     * Starts as "" so that getLastUserInfo gives "" before any push or tap.
     */
    private volatile String lastUserInfo = "";
    private volatile boolean onForeground;

    public static GZUMAndroid sharedInstance() {
        if (instance == null) {
            synchronized (GZUMAndroid.class) {
                if (instance == null) {
                    instance = new GZUMAndroid();
                }
            }
        }
        return instance;
    }

    public void initUMSDK(Application application, String appKey, String packageStr, String appSecret, boolean isDebug) {
        // Kept first: pushAgent() and context() both read the application kept here.
        this.application = application;
        PushAgent pushAgent = PushAgent.getInstance(application);
        pushAgent.setDebugMode(isDebug);
        pushAgent.setAppkeyAndSecret(appKey, appSecret);
        pushAgent.setResourcePackageName(packageStr);
        pushAgent.setMessageHandler(new PushAgent.MessageHandler() {
            @Override
            public void onMessage(Context context, UMessage message) {
                String json = message.getRaw().toString();
                lastUserInfo = json;
                // Read once into a local, so a setMessageCallBack(null) between the check and the
                // call cannot lead to a null call.
                MessageCallBack callBack = messageCallBack;
                if (callBack != null) {
                    callBack.receiveNotification(json);
                }
            }
        });
        pushAgent.register(new PushAgent.RegisterCallback() {
            @Override
            public void onSuccess(String token) {
                // The token is kept even when no callback is set, so getDeviceToken has it later.
                // It stays null until registration succeeds.
                deviceToken = token;
                MessageCallBack callBack = messageCallBack;
                if (callBack != null) {
                    callBack.receiveToken(token);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                // On failure the token stays null and no MessageCallBack hears of it.
                Log.e(TAG, "push registration failed: " + code + " " + message);
            }
        });
        // init must come before startService, which does nothing without a context.
        HeartHolder.init(application);
        HeartHolder.startService();
    }

    public void initMiPush(Application application, String miAppId, String miAppKey) {
        MiPushRegistar.register(application, miAppId, miAppKey);
    }

    public void initHWPush(Application application) {
        HuaWeiRegister.register(application);
    }

    public void initMeizuPush(Application application, String mzAppId, String mzAppKey) {
        MeizuRegister.register(application, mzAppId, mzAppKey);
    }

    public void initOppoPush(Application application, String oppoAppKey, String oppoAppSecret) {
        OppoRegister.register(application, oppoAppKey, oppoAppSecret);
    }

    public void initVivoPush(Application application) {
        VivoRegister.register(application);
    }

    /**
     * This form leaves the two icons as they were, 0 if they were never set.
     */
    public void initActivity(Activity activity) {
        this.activity = activity;
    }

    /** Keeps the activity and its two notification icons for the local notifications. */
    public void initActivity(Activity activity, int smallIcon, int largeIcon) {
        this.activity = activity;
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
    }

    public void setMessageCallBack(MessageCallBack messageCallBack) {
        this.messageCallBack = messageCallBack;
    }

    /** A tapped push (its JSON in the "body" extra): its extra goes to dealWithCustomAction. */
    public void onMessage(Intent intent) {
        String body = intent.getStringExtra(UmengNotifyClickActivity.EXTRA_BODY);
        // An intent without a body is ignored, and lastUserInfo stays as it was.
        if (body == null) {
            return;
        }
        try {
            JSONObject extra = new JSONObject(body).optJSONObject("extra");
            // A push without an "extra" object still reaches dealWithCustomAction, as "{}".
            customAction(extra == null ? new JSONObject().toString() : extra.toString());
        } catch (JSONException e) {
            // An unreadable body is only logged. No callback runs and lastUserInfo stays as it
            // was.
            Log.e(TAG, "unreadable push: " + body, e);
        }
    }

    /** A tapped local notification: its "param" extra goes to dealWithCustomAction. */
    public void onLocalMessage(Intent intent) {
        String param = intent.getStringExtra("param");
        if (param != null) {
            customAction(param);
        }
    }

    private void customAction(String extraJson) {
        // lastUserInfo is kept even when no callback is set.
        lastUserInfo = extraJson;
        MessageCallBack callBack = messageCallBack;
        if (callBack != null) {
            callBack.dealWithCustomAction(extraJson);
        }
    }

    public void setOnForeground(boolean onForeground) {
        this.onForeground = onForeground;
    }

    public static int getApplicationIsOnForeground() {
        return sharedInstance().onForeground ? 1 : 0;
    }

    /** 1: the push service shows notifications while the app is on the foreground too. */
    public static void setNotificaitonOnForeground(int isOnForeground) {
        // Only exactly 1 turns it on; any other value turns it off.
        pushAgent().setNotificaitonOnForeground(isOnForeground == 1);
    }

    public static String getDeviceToken() {
        return sharedInstance().deviceToken;
    }

    public static String getLastUserInfo() {
        return sharedInstance().lastUserInfo;
    }

    public static void getTags(UMSettingCallBack callBack) {
        pushAgent().getTags(tagCallBack(callBack));
    }

    public static void addTags(String tag, UMSettingCallBack callBack) {
        pushAgent().addTags(tagCallBack(callBack), tag);
    }

    public static void deleteTags(String tag, UMSettingCallBack callBack) {
        pushAgent().deleteTags(tagCallBack(callBack), tag);
    }

    public static void addAlias(String alias, String type, UMSettingCallBack callBack) {
        pushAgent().addAlias(alias, type, aliasCallBack(alias, callBack));
    }

    public static void setAlias(String alias, String type, UMSettingCallBack callBack) {
        pushAgent().setAlias(alias, type, aliasCallBack(alias, callBack));
    }

    public static void removeAlias(String alias, String type, UMSettingCallBack callBack) {
        pushAgent().deleteAlias(alias, type, aliasCallBack(alias, callBack));
    }

    /** result: the device's tags after the call, joined by ","; the empty text when the call failed. */
    private static PushAgent.TagCallBack tagCallBack(final UMSettingCallBack callBack) {
        return new PushAgent.TagCallBack() {
            @Override
            public void onMessage(boolean isSuccess, List<String> tags) {
                // Null tags become "". code and msg follow isSuccess only.
                callBack.result(settingJson(tags == null ? "" : TextUtils.join(",", tags), isSuccess, isSuccess ? "success" : "failure"));
            }
        };
    }

    /** result: the alias of the call; msg: the push service's answer. */
    private static PushAgent.AliasCallBack aliasCallBack(final String alias, final UMSettingCallBack callBack) {
        return new PushAgent.AliasCallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                callBack.result(settingJson(alias, isSuccess, message));
            }
        };
    }

    /**
     * code is "0" on success and "1" on failure. result and msg are passed through as given.
     */
    private static String settingJson(String result, boolean isSuccess, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", result);
            json.put("code", isSuccess ? "0" : "1");
            json.put("msg", msg);
        } catch (JSONException e) {
            // The object is still returned, with whatever keys were put before the failure.
            Log.e(TAG, "setting result", e);
        }
        return json.toString();
    }

    private static PushAgent pushAgent() {
        // Needs initUMSDK first, since it uses the application kept there.
        return PushAgent.getInstance(sharedInstance().application);
    }

    public static int getIsNotificationEnabled() {
        return NotificationManagerCompat.from(context()).areNotificationsEnabled() ? 1 : 0;
    }

    /** Opens the system screen of this app's notification settings (the app's details before O). */
    public static void openNotificationSetting() {
        Context context = context();
        Intent intent;
        // ACTION_APP_NOTIFICATION_SETTINGS exists only from O on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = appDetails(context);
        }
        startSettings(context, intent);
    }

    /** Opens the system screen of this app's details, where the user allows it to start. */
    public static void jumpStartInterface() {
        Context context = context();
        startSettings(context, appDetails(context));
    }

    private static Intent appDetails(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
    }

    private static void startSettings(Context context, Intent intent) {
        // Needed because the context may be the application, which cannot start an activity
        // outside a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Schedules local notification id, shown delayTime seconds from now with bigTextStr as its
     * title and msgStr as its text; a tap hands {"id": id} to dealWithCustomAction. soundName is
     * not used: the notifications keep the channel's sound.
     */
    public static void addLocalNotify(int delayTime, String bigTextStr, String msgStr, int id, String soundName) {
        GZUMAndroid self = sharedInstance();
        // GZLocalNotificationUtil takes the time as epoch seconds.
        int time = (int) (System.currentTimeMillis() / 1000L + delayTime);
        String param;
        try {
            // For id 7 this is {"id":7}, which onLocalMessage hands to dealWithCustomAction when
            // the notification is tapped.
            param = new JSONObject().put("id", id).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The tests expect bigTextStr as the notification's title and msgStr as its text, so keep
        // this argument order.
        GZLocalNotificationUtil.addLocalNotify(self.activity, id, msgStr, bigTextStr, time, self.smallIcon, self.largeIcon, param);
    }

    public static void clearLocalNotify(int id) {
        GZLocalNotificationUtil.clearLocalNotify(context(), id);
    }

    public static void clearAllLocalNotify() {
        GZLocalNotificationUtil.clearAllLocalNotify(context());
    }

    public static String getLocalNotifyIds() {
        return GZLocalNotificationUtil.getLocalNotifyIds(context());
    }

    /** The activity from initActivity, or the application before it. */
    private static Context context() {
        GZUMAndroid self = sharedInstance();
        return self.activity != null ? self.activity : self.application;
    }
}
