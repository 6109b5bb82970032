// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which no registry here serves and whose cloud
// service cannot be had: a small in-memory replacement (see TIMManager) with only what this code calls.
// The service lives in memory in this process: the users that have logged in and their profiles, each
// user's conversations (by type and peer) with their messages and read marks, and the groups (in
// TIMGroupManager). Every answer comes from that state and is handed to the caller's callback on the
// main thread, as the SDK does. What the cloud would push (a message from someone else, a refresh, a
// forced offline, an expired signature, a lost connection) a test brings about with deliver, refresh,
// forceOffline, expireUserSig and disconnect, which call the listeners the code installed.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {
    /**
     * These numbers are this stub's own, not the error codes the real SDK reports.
     */
    static final int ERR_NOT_INITIALISED = 1001;
    static final int ERR_INVALID_LOGIN = 1002;
    static final int ERR_NOT_LOGGED_IN = 1003;
    static final int ERR_NO_SUCH_GROUP = 1004;
    static final int ERR_GROUP_EXISTS = 1005;
    static final int ERR_NOT_MEMBER = 1006;
    static final int ERR_NOT_OWNER = 1007;

    private static final TIMManager instance = new TIMManager();

    private Context context;
    private TIMSdkConfig sdkConfig;
    private TIMUserConfig userConfig = new TIMUserConfig();
    private final List<TIMMessageListener> messageListeners = new ArrayList<>();
    String loginUser;
    final Map<String, TIMUserProfile> profiles = new HashMap<>();
    private final Map<String, Map<String, TIMConversation>> conversations = new HashMap<>();

    public static TIMManager getInstance() {
        return instance;
    }

    public void init(Context context, TIMSdkConfig config) {
        this.context = context;
        this.sdkConfig = config;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    public void addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void login(String identifier, String userSig, TIMCallBack callBack) {
        if (sdkConfig == null) {
            fail(callBack, ERR_NOT_INITIALISED, "the SDK is not initialised");
        } else if (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
            fail(callBack, ERR_INVALID_LOGIN, "identifier and user signature are required");
        } else {
            loginUser = identifier;
            if (!profiles.containsKey(identifier)) {
                profiles.put(identifier, new TIMUserProfile(identifier));
            }
            post(callBack::onSuccess);
        }
    }

    public void logout(TIMCallBack callBack) {
        if (loginUser == null) {
            fail(callBack, ERR_NOT_LOGGED_IN, "not logged in");
        } else {
            loginUser = null;
            post(callBack::onSuccess);
        }
    }

    /** The logged-in user's conversation with this peer, made on first use; a loose one when nobody is logged in. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        if (loginUser == null) {
            return new TIMConversation(null, type, peer);
        }
        Map<String, TIMConversation> own = conversations.get(loginUser);
        if (own == null) {
            own = new LinkedHashMap<>();
            conversations.put(loginUser, own);
        }
        TIMConversation conversation = own.get(type + "/" + peer);
        if (conversation == null) {
            conversation = new TIMConversation(loginUser, type, peer);
            own.put(type + "/" + peer, conversation);
        }
        return conversation;
    }

    /** The logged-in user's conversations, oldest first (for ext.message.TIMManagerExt). */
    public List<TIMConversation> getConversationList() {
        Map<String, TIMConversation> own = loginUser == null ? null : conversations.get(loginUser);
        return own == null ? new ArrayList<TIMConversation>() : new ArrayList<>(own.values());
    }

    /** Drops one of the logged-in user's conversations (for ext.message.TIMManagerExt). */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        Map<String, TIMConversation> own = loginUser == null ? null : conversations.get(loginUser);
        return own != null && own.remove(type + "/" + peer) != null;
    }

    /** A message someone else sent to the logged-in user in this conversation (the group's id for a group). */
    public void deliver(TIMConversationType type, String peer, TIMMessage message) {
        if (loginUser == null) {
            return;
        }
        getConversation(type, peer).store(message, false);
        final List<TIMMessage> messages = Collections.singletonList(message);
        for (final TIMMessageListener listener : new ArrayList<>(messageListeners)) {
            post(() -> listener.onNewMessages(messages));
        }
    }

    public void refresh() {
        final TIMRefreshListener listener = userConfig.refreshListener;
        final List<TIMConversation> list = getConversationList();
        if (listener != null) {
            post(() -> {
                listener.onRefresh();
                listener.onRefreshConversation(list);
            });
        }
    }

    /** The same user logged in elsewhere: this one is logged out. */
    public void forceOffline() {
        loginUser = null;
        final TIMUserStatusListener listener = userConfig.userStatusListener;
        if (listener != null) {
            post(listener::onForceOffline);
        }
    }

    /** The user's signature ran out: the user is logged out. */
    public void expireUserSig() {
        loginUser = null;
        final TIMUserStatusListener listener = userConfig.userStatusListener;
        if (listener != null) {
            post(listener::onUserSigExpired);
        }
    }

    public void disconnect(final int code, final String desc) {
        final TIMConnListener listener = userConfig.connectionListener;
        if (listener != null) {
            post(() -> listener.onDisconnected(code, desc));
        }
    }

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    static void fail(final TIMCallBack callBack, final int code, final String desc) {
        post(() -> callBack.onError(code, desc));
    }

    static void fail(final TIMValueCallBack<?> callBack, final int code, final String desc) {
        post(() -> callBack.onError(code, desc));
    }

    static <T> void succeed(final TIMValueCallBack<T> callBack, final T value) {
        post(() -> callBack.onSuccess(value));
    }
}
