/*
 * Forwards analytics calls from static entry points to FlurryAgent. Each forwarding method posts
 * its work onto the UI thread of the Activity stored by initWithApp on the lazily created
 * singleton, so initWithApp must run first. Until it does, each forwarding call is dropped without
 * effect. Event parameters arrive as JSON object text, which fastjson parses into a map; an empty
 * string selects the Flurry overload that takes no parameters. Integer flags stand in for
 * booleans, with only 1 counting as true.
 */
package com.zaltetor.gzflurryunityandroid;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import java.util.Map;

public class GZFlurryUnity implements FlurryAgentListener {
    /**
     * volatile makes the double-checked locking in sharedInstance publish a fully constructed
     * object to other threads.
     */
    private static volatile GZFlurryUnity instance;
    /**
     * Activity whose UI thread runs every Flurry call; it stays null until initWithApp, and while
     * it is null the static methods do nothing.
     */
    private Activity app;

    public static GZFlurryUnity sharedInstance() {
        if (instance == null){
            synchronized (GZFlurryUnity.class){
                if (instance == null){
                    instance = new GZFlurryUnity();
                }
            }
        }

        return instance;
    }

    public void initWithApp(Activity app) {
        this.app = app;

    }

    /**
     * Returns at once; the event is logged later, when the UI thread runs the posted Runnable.
     */
    public static void logEvent(final String eventName) {
        if (sharedInstance().app != null){
            sharedInstance().app.runOnUiThread(new Runnable() {
                public void run() {
                    FlurryAgent.logEvent(eventName);
                }
            });
        }
    }

    /**
     * A params value of "{\"level\":\"3\"}" becomes a one-entry map level → "3" attached to the
     * event.
     */
    public static void logEventWithParams(final String eventName, final String params) {
        if (sharedInstance().app != null){
            sharedInstance().app.runOnUiThread(new Runnable() {
                public void run() {
                    if (params.length() != 0){
                        JSONObject dict = JSON.parseObject(params);
                        FlurryAgent.logEvent(eventName, (Map) dict);
                    } else {
                        FlurryAgent.logEvent(eventName);
                    }
                }
            });
        }
    }

    /**
     * isTimed 1 starts a timed event that endTimedEvent closes under the same name; 0 or any other
     * value logs an ordinary event.
     */
    public static void logEventWithTime(final String eventName, final String params, final int isTimed) {
        if (sharedInstance().app != null){
            sharedInstance().app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (params.length() != 0){
                        JSONObject dict = JSON.parseObject(params);
                        FlurryAgent.logEvent(eventName, (Map) dict, isTimed == 1 ? true:false);
                    } else {
                        FlurryAgent.logEvent(eventName, isTimed == 1 ? true:false);
                    }
                }
            });
        }
    }

    /**
     * Closes a timed event opened by logEventWithTime with the same eventName, attaching the
     * parsed params when the string is non-empty.
     */
    public static void endTimedEvent(final String eventName, final String params) {
        if (sharedInstance().app != null){
            sharedInstance().app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (params.length() != 0){
                        JSONObject dict = JSON.parseObject(params);
                        FlurryAgent.endTimedEvent(eventName, (Map) dict);
                    } else {
                        FlurryAgent.endTimedEvent(eventName);
                    }
                }
            });
        }
    }

    public static String getSessionInfo() {
        return null;
    }

    public static void setUserID(final String userId){
        if (sharedInstance().app != null){
            sharedInstance().app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FlurryAgent.setUserId(userId);
                }
            });
        }
    }

    public static void setAge(final int age){
        if (sharedInstance().app != null){
            sharedInstance().app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FlurryAgent.setAge(age);
                }
            });
        }
    }

    /**
     * Any value other than 1, for example 2 or -1, is sent as the female byte.
     */
    public static void setGender(final int isMale) {
        if (sharedInstance().app != null){
            sharedInstance().app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 1 = male, 0 = female
                    FlurryAgent.setGender(isMale == 1 ? (byte) 1 : (byte) 0);
                }
            });
        }
    }

    public void onSessionStarted() {

    }

}
