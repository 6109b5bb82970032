// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which no registry here serves and whose cloud
// service cannot be had: a small in-memory replacement (see TIMManager) with only what this code calls.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/** One user's conversation with a peer (a user, or a group by its id): its messages and how far they are read. */
public class TIMConversation {
    private static long lastMsgId;

    private final String owner;
    private final TIMConversationType type;
    private final String peer;
    private final List<TIMMessage> messages = new ArrayList<>();
    private int readCount;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public void sendMessage(TIMMessage message, TIMValueCallBack<TIMMessage> callBack) {
        if (!ownerLoggedIn()) {
            TIMManager.fail(callBack, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
        } else if (type == TIMConversationType.Group && !TIMGroupManager.getInstance().isMember(peer, owner)) {
            TIMManager.fail(callBack, TIMManager.ERR_NOT_MEMBER, "not a member of group " + peer);
        } else {
            store(message, true);
            TIMManager.succeed(callBack, message);
        }
    }

    void store(TIMMessage message, boolean self) {
        message.conversation = this;
        message.self = self;
        message.msgId = String.valueOf(++lastMsgId);
        message.timestamp = System.currentTimeMillis() / 1000;
        messages.add(message);
    }

    private boolean ownerLoggedIn() {
        return owner != null && owner.equals(TIMManager.getInstance().loginUser);
    }

    /** Messages from the peer after the read mark (for ext.message.TIMConversationExt). */
    public long getUnreadMessageNum() {
        long unread = 0;
        for (int i = readCount; i < messages.size(); i++) {
            unread += messages.get(i).self ? 0 : 1;
        }
        return unread;
    }

    /** Moves the read mark past this message, or past all with null (for ext.message.TIMConversationExt). */
    public void setReadMessage(TIMMessage last, TIMCallBack callBack) {
        if (!ownerLoggedIn()) {
            TIMManager.fail(callBack, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        readCount = Math.max(readCount, last == null ? messages.size() : messages.indexOf(last) + 1);
        TIMManager.post(callBack::onSuccess);
    }

    /** Up to count messages before last (or the newest with null), newest first (for ext.message.TIMConversationExt). */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> callBack) {
        if (!ownerLoggedIn()) {
            TIMManager.fail(callBack, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMMessage> found = new ArrayList<>();
        for (int i = (last == null ? messages.size() : messages.indexOf(last)) - 1; i >= 0 && found.size() < count; i--) {
            found.add(messages.get(i));
        }
        TIMManager.succeed(callBack, found);
    }
}
