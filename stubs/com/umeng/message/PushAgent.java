// Stand-in for the Umeng push SDK's PushAgent, which talks to Umeng's push servers in a real build.
// It is a small in-memory push service for one device (one application): registration, once the
// app key and secret are set, gives a random device token; tags and aliases are kept for the
// registered device; a test delivers an incoming push with deliver(UMessage), which reaches the
// message handler the code set.
package com.umeng.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushAgent {
    private static final String TAG = "PushAgent";

    public interface RegisterCallback {
        void onSuccess(String deviceToken);

        void onFailure(String code, String message);
    }

    public interface MessageHandler {
        void onMessage(Context context, UMessage message);
    }

    /** tags is the device's tag list after the call; it is null when the call failed. */
    public interface TagCallBack {
        void onMessage(boolean isSuccess, List<String> tags);
    }

    public interface AliasCallBack {
        void onMessage(boolean isSuccess, String message);
    }

    private static PushAgent instance;

    private final Context context;
    private String appKey;
    private String appSecret;
    private boolean debugMode;
    private String resourcePackageName;
    private boolean notificationOnForeground = true;
    private MessageHandler messageHandler;
    private String deviceToken;
    private final Set<String> tags = new LinkedHashSet<>();
    private final Map<String, Set<String>> aliases = new HashMap<>();

    private PushAgent(Context context) {
        this.context = context;
    }

    /** One agent a device; a new application stands for a new device. */
    public static synchronized PushAgent getInstance(Context context) {
        Context application = context.getApplicationContext();
        // Unlike the real agent, which keeps one instance, another application context here drops
        // the old agent with its token, tags and aliases.
        if (instance == null || instance.context != application) {
            instance = new PushAgent(application);
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setAppkeyAndSecret(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /**
     * Stored only; this stub never reads it.
     */
    public void setResourcePackageName(String resourcePackageName) {
        this.resourcePackageName = resourcePackageName;
    }

    /**
     * Stored only, since this stub shows no notifications, while the real agent hides them in the
     * foreground when this is false.
     */
    public void setNotificaitonOnForeground(boolean notificationOnForeground) {
        this.notificationOnForeground = notificationOnForeground;
    }

    public void setMessageHandler(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public synchronized void register(RegisterCallback callback) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            log("register refused: no app key or secret");
            callback.onFailure("-1", "app key or secret missing");
            return;
        }
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString().replace("-", "");
        }
        log("registered " + deviceToken);
        callback.onSuccess(deviceToken);
    }

    public String getRegistrationId() {
        return deviceToken;
    }

    public synchronized void getTags(TagCallBack callBack) {
        callBack.onMessage(deviceToken != null, deviceToken == null ? null : new ArrayList<>(tags));
    }

    public synchronized void addTags(TagCallBack callBack, String... newTags) {
        if (deviceToken != null) {
            for (String tag : newTags) {
                tags.add(tag);
            }
        }
        getTags(callBack);
    }

    public synchronized void deleteTags(TagCallBack callBack, String... oldTags) {
        if (deviceToken != null) {
            for (String tag : oldTags) {
                tags.remove(tag);
            }
        }
        getTags(callBack);
    }

    public synchronized void addAlias(String alias, String type, AliasCallBack callBack) {
        if (refused(alias, type, callBack)) {
            return;
        }
        aliasesOf(type).add(alias);
        callBack.onMessage(true, "alias " + alias + " added to " + type);
    }

    /** Makes alias the only alias of its type. */
    public synchronized void setAlias(String alias, String type, AliasCallBack callBack) {
        if (refused(alias, type, callBack)) {
            return;
        }
        aliasesOf(type).clear();
        aliasesOf(type).add(alias);
        callBack.onMessage(true, "alias of " + type + " set to " + alias);
    }

    public synchronized void deleteAlias(String alias, String type, AliasCallBack callBack) {
        if (refused(alias, type, callBack)) {
            return;
        }
        aliasesOf(type).remove(alias);
        callBack.onMessage(true, "alias " + alias + " removed from " + type);
    }

    /** The device's aliases of this type, oldest first. */
    public synchronized List<String> getAliases(String type) {
        return new ArrayList<>(aliasesOf(type));
    }

    /** An incoming push reaches this device and is handed to the message handler. */
    public void deliver(UMessage message) {
        log("push " + message.getRaw());
        if (messageHandler != null) {
            messageHandler.onMessage(context, message);
        }
    }

    private boolean refused(String alias, String type, AliasCallBack callBack) {
        String reason = deviceToken == null ? "device not registered"
                : TextUtils.isEmpty(alias) || TextUtils.isEmpty(type) ? "alias and type must not be empty" : null;
        if (reason != null) {
            callBack.onMessage(false, reason);
        }
        return reason != null;
    }

    private Set<String> aliasesOf(String type) {
        Set<String> set = aliases.get(type);
        if (set == null) {
            set = new LinkedHashSet<>();
            aliases.put(type, set);
        }
        return set;
    }

    private void log(String line) {
        if (debugMode) {
            Log.d(TAG, line);
        }
    }
}
