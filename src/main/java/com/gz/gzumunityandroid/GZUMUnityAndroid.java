/*
 * Bridges a Unity game to the GZUMAndroid push and local-notification layer. Many methods forward
 * straight to GZUMAndroid. The tag, alias and message paths turn each result into a JSON string
 * and send it to the Unity object "XLNNativeController" through its callCB method. The Unity-side
 * callback names live in fields of one lazily created instance and are set by the matching
 * set...CB methods, which should run before results arrive. Only the two- and three-argument
 * initActivity overloads register the message callback that relays notifications and custom
 * actions.
 */
package com.gz.gzumunityandroid;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.gz.gzumandroid.GZUMAndroid;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GZUMUnityAndroid {
    private static volatile GZUMUnityAndroid instance;

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the second
     * null check inside the lock stops two threads from each creating an instance.
     */
    public static GZUMUnityAndroid sharedInstance() {
        if (instance == null) {
            synchronized (GZUMUnityAndroid.class) {
                if (instance == null) {
                    instance = new GZUMUnityAndroid();
                }
            }
        }

        return instance;
    }





    /**
     * Same as the five-argument overload with isDebug false; both only pass their arguments on to
     * GZUMAndroid's singleton.
     */
    public void initUMSDK(Application application, String appKey, String packageStr, String appSecret) {
        this.initUMSDK(application, appKey, packageStr, appSecret, false);
    }

    public void initUMSDK(Application application, String appKey, String packageStr, String appSecret, boolean isDebug) {
        GZUMAndroid.sharedInstance().initUMSDK(application, appKey, packageStr, appSecret, isDebug);
    }

    public void onMessage(Intent intent) {
        GZUMAndroid.sharedInstance().onMessage(intent);
    }

    private String receiveNotificationCBName;
    /**
     * Stores the name on the singleton; receiveNotification reads it each time a notification
     * arrives and sends nothing while it is null or empty.
     */
    public static void setReceiveNotificationCB(String receiveNotificationCBName) {
        GZUMUnityAndroid.sharedInstance().setReceiveNotificationCBName(receiveNotificationCBName);
    }
    private String dealWithCustomActionCBName;
    /**
     * Same rule for custom actions: dealWithCustomAction skips sending while this name is null or
     * empty.
     */
    public static void setDealWithCustomActionCB(String dealWithCustomActionCBName) {
        GZUMUnityAndroid.sharedInstance().dealWithCustomActionCBName = dealWithCustomActionCBName;
    }

    public static void setNotificaitonOnForeground(int isOnForeground) {
        GZUMAndroid.setNotificaitonOnForeground(isOnForeground);
    }

    public static String getDeviceToken() {
        return GZUMAndroid.getDeviceToken();
    }

    public static String getLastUserInfo() {
        return GZUMAndroid.getLastUserInfo();
    }

    public static int getApplicationIsOnForeground() {
        return GZUMAndroid.getApplicationIsOnForeground();
    }


    /**
     * The result callback reads "result", "code" and "msg" from the returned JSON and sends four
     * params in the order result, a fixed "0", code, msg, tagged 2, 1, 1, 2. A missing key makes
     * getString throw JSONException, which is printed, and nothing is sent. The target name is
     * read from getTagsCBName when the result arrives, not when getTags is called.
     */
    public static void getTags() {
        GZUMAndroid.getTags(new GZUMAndroid.UMSettingCallBack() {
            @Override
            public void result(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    String result = jsonObject.getString("result");
                    String type = "0";
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");

                    ArrayList<GZUMCallBackParam> params = new ArrayList<>();
                    params.add(new GZUMCallBackParam(result, 2));
                    params.add(new GZUMCallBackParam(type, 1));
                    params.add(new GZUMCallBackParam(code, 1));
                    params.add(new GZUMCallBackParam(msg, 2));
                    UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", GZUMUnityUtil.createLuaCallBackJsonString(sharedInstance().getTagsCBName, params));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Package-private, written by setGetTagsCB and read inside the getTags result callback.
     */
    String getTagsCBName;

    /**
     * Same result handling as getTags, with the four params sent to the name in addTagsCBName.
     */
    public static void addTags(String tag) {
        GZUMAndroid.addTags(tag, new GZUMAndroid.UMSettingCallBack() {
            @Override
            public void result(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    String result = jsonObject.getString("result");
                    String type = "0";
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");

                    ArrayList<GZUMCallBackParam> params = new ArrayList<>();
                    params.add(new GZUMCallBackParam(result, 2));
                    params.add(new GZUMCallBackParam(type, 1));
                    params.add(new GZUMCallBackParam(code, 1));
                    params.add(new GZUMCallBackParam(msg, 2));
                    UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", GZUMUnityUtil.createLuaCallBackJsonString(sharedInstance().addTagsCBName, params));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    String addTagsCBName;

    /**
     * Same handling again, sent to deleteTagsCBName; the three tag handlers differ only in the
     * GZUMAndroid call and the field they read.
     */
    public static void deleteTags(String tag) {
        GZUMAndroid.deleteTags(tag, new GZUMAndroid.UMSettingCallBack() {
            @Override
            public void result(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    String result = jsonObject.getString("result");
                    String type = "0";
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");

                    ArrayList<GZUMCallBackParam> params = new ArrayList<>();
                    params.add(new GZUMCallBackParam(result, 2));
                    params.add(new GZUMCallBackParam(type, 1));
                    params.add(new GZUMCallBackParam(code, 1));
                    params.add(new GZUMCallBackParam(msg, 2));
                    UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", GZUMUnityUtil.createLuaCallBackJsonString(sharedInstance().deleteTagsCBName, params));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    String deleteTagsCBName;
    /**
     * These setters must run before the matching request's result arrives, since the name is
     * looked up only at that point.
     */
    public static void setGetTagsCB(String cbName) {
        GZUMUnityAndroid.sharedInstance().getTagsCBName = cbName;
    }
    public static void setAddTagsCB(String cbName) {
        GZUMUnityAndroid.sharedInstance().addTagsCBName = cbName;
    }
    public static void setDeleteTagsCB(String cbName) {
        GZUMUnityAndroid.sharedInstance().deleteTagsCBName = cbName;
    }

    /**
     * Alias results differ from tag results: no fixed "0" is inserted, so Unity gets three params,
     * result, code, msg, tagged 2, 1, 2. The type argument goes to GZUMAndroid unchanged and is
     * not sent back.
     */
    public static void addAlias(String alias, String type) {
        GZUMAndroid.addAlias(alias, type, new GZUMAndroid.UMSettingCallBack() {
            @Override
            public void result(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    String result = jsonObject.getString("result");

                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");

                    ArrayList<GZUMCallBackParam> params = new ArrayList<>();
                    params.add(new GZUMCallBackParam(result, 2));
                    params.add(new GZUMCallBackParam(code, 1));
                    params.add(new GZUMCallBackParam(msg, 2));
                    UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", GZUMUnityUtil.createLuaCallBackJsonString(sharedInstance().addAliasCBName, params));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same three-param reply as addAlias, sent to setAliasCBName.
     */
    public static void setAlias(String alias, String type) {
        GZUMAndroid.setAlias(alias, type, new GZUMAndroid.UMSettingCallBack() {
            @Override
            public void result(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    String result = jsonObject.getString("result");

                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");

                    ArrayList<GZUMCallBackParam> params = new ArrayList<>();
                    params.add(new GZUMCallBackParam(result, 2));
                    params.add(new GZUMCallBackParam(code, 1));
                    params.add(new GZUMCallBackParam(msg, 2));
                    UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", GZUMUnityUtil.createLuaCallBackJsonString(sharedInstance().setAliasCBName, params));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same three-param reply, sent to removeAliasCBName; a result missing any of the three keys
     * sends nothing.
     */
    public static void removeAlias(String alias, String type) {
        GZUMAndroid.removeAlias(alias, type, new GZUMAndroid.UMSettingCallBack() {
            @Override
            public void result(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String result = jsonObject.getString("result");
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");

                    ArrayList<GZUMCallBackParam> params = new ArrayList<>();
                    params.add(new GZUMCallBackParam(result, 2));
                    params.add(new GZUMCallBackParam(code, 1));
                    params.add(new GZUMCallBackParam(msg, 2));
                    UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", GZUMUnityUtil.createLuaCallBackJsonString(sharedInstance().removeAliasCBName, params));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Callback names for the three alias operations, each null until its setter below is called.
     */
    String addAliasCBName;
    String setAliasCBName;
    String removeAliasCBName;
    public static void setAddAliasCB(String cbName) {
        GZUMUnityAndroid.sharedInstance().addAliasCBName = cbName;
    }
    public static void setSetAliasCB(String cbName) {
        GZUMUnityAndroid.sharedInstance().setAliasCBName = cbName;
    }
    public static void setRemoveAliasCB(String cbName) {
        GZUMUnityAndroid.sharedInstance().removeAliasCBName = cbName;
    }

    /**
     * The vendor push initialisers each forward their Application and credentials unchanged to
     * GZUMAndroid's singleton.
     */
    public void initMiPush(Application application, String miAppId, String miAppKey) {
        GZUMAndroid.sharedInstance().initMiPush(application, miAppId, miAppKey);

    }

    public void initHWPush(Application application) {
        GZUMAndroid.sharedInstance().initHWPush(application);
    }

    public void initMeizuPush(Application application, String mzAppId, String mzAppKey) {
        GZUMAndroid.sharedInstance().initMeizuPush(application, mzAppId, mzAppKey);
    }

    public void initOppoPush(Application application, String oppoAppKey, String oppoAppSecret) {
        GZUMAndroid.sharedInstance().initOppoPush(application, oppoAppKey, oppoAppSecret);
    }

    public void initVivoPush(Application application) {
        GZUMAndroid.sharedInstance().initVivoPush(application);
    }

    /**
     * Forwards only the activity; unlike the overloads below, it registers no message callback, so
     * notifications and custom actions are not passed to Unity by this path.
     */
    public void initActivity(Activity activity) {
        GZUMAndroid.sharedInstance().initActivity(activity);
    }

    /**
     * Delegates with notifyId 0, so it also registers the message callback.
     */
    public void initActivity(Activity activity, int pushType) {
        initActivity(activity, pushType, 0);
    }

    /**
     * Passes activity, pushType and notifyId to GZUMAndroid, then registers a message callback
     * whose handlers look up the current callback names on each event.
     */
    public void initActivity(Activity activity, int pushType, int notifyId) {
        GZUMAndroid.sharedInstance().initActivity(activity, pushType, notifyId);
        GZUMAndroid.sharedInstance().setMessageCallBack(new GZUMAndroid.MessageCallBack() {
            @Override
            public void receiveToken(String token) {

            }

            @Override
            public void receiveNotification(String jsonStr) {
                // Sends the notification JSON as one param tagged 2, only when a
                // receive-notification name has been set.
                String cbName = GZUMUnityAndroid.sharedInstance().getReceiveNotificationCBName();
                if (cbName != null && cbName.length() != 0) {
                    ArrayList<GZUMCallBackParam> params = new ArrayList<>();
                    params.add(new GZUMCallBackParam(jsonStr, 2));
                    UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", GZUMUnityUtil.createLuaCallBackJsonString(GZUMUnityAndroid.sharedInstance().getReceiveNotificationCBName(), params));
                }
            }

            @Override
            public void dealWithCustomAction(String extraJsonStr) {
                // Reads the field on every event, so a name set after initActivity still takes
                // effect.
                String cbName = GZUMUnityAndroid.sharedInstance().dealWithCustomActionCBName;
                if (cbName != null && cbName.length() != 0) {
                    ArrayList<GZUMCallBackParam> params = new ArrayList<>();
                    params.add(new GZUMCallBackParam(extraJsonStr, 2));
                    UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", GZUMUnityUtil.createLuaCallBackJsonString(GZUMUnityAndroid.sharedInstance().dealWithCustomActionCBName, params));
                }
            }
        });
    }


    /**
     * Instance accessors for the same field that the static setReceiveNotificationCB writes.
     */
    public String getReceiveNotificationCBName() {
        return receiveNotificationCBName;
    }

    public void setReceiveNotificationCBName(String receiveNotificationCBName) {
        this.receiveNotificationCBName = receiveNotificationCBName;
    }

    /**
     * Forwards the flag to GZUMAndroid's singleton; it is separate from the static
     * setNotificaitonOnForeground, which takes an int and calls a static method.
     */
    public void setOnForeground(boolean onForeground) {
        GZUMAndroid.sharedInstance().setOnForeground(onForeground);
    }




    /**
     * From here the static methods are thin pass-throughs to GZUMAndroid's statics and use none of
     * this class's callback names.
     */
    public static int getIsNotificationEnabled() {
        return GZUMAndroid.getIsNotificationEnabled();
    }

    public static void openNotificationSetting() {
        GZUMAndroid.openNotificationSetting();
    }

    public static void addLocalNotify(int delayTime, String bigTextStr, String msgStr, int id, String soundName) {
        GZUMAndroid.addLocalNotify(delayTime, bigTextStr, msgStr, id, soundName);
    }

    public static void clearLocalNotify(int id) {
        GZUMAndroid.clearLocalNotify(id);
    }

    public static void clearAllLocalNotify() {
        GZUMAndroid.clearAllLocalNotify();
    }

    /**
     * Returns the string GZUMAndroid builds, without parsing it.
     */
    public static String getLocalNotifyIds() {
        return GZUMAndroid.getLocalNotifyIds();
    }

    public static void jumpStartInterface() {
        GZUMAndroid.jumpStartInterface();
    }


    /**
     * Instance method, so callers reach it through sharedInstance(); like onMessage, it hands the
     * intent straight to GZUMAndroid's singleton.
     */
    public void onLocalMessage(Intent intent){
        GZUMAndroid.sharedInstance().onLocalMessage(intent);
    }
}
