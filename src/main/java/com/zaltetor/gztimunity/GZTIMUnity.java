/*
 * Bridges the Tencent IM SDK to Unity through a lazily created singleton. setApp must run before
 * initSDK, which initialises the SDK in the main process and installs the status, connection,
 * refresh and message listeners. login should follow. Asynchronous results return through one
 * delegate interface per operation, set with the setters at the end; when a delegate is null, its
 * result is dropped. Events not tied to a call, such as new messages and forced offline, go to
 * static GZTIMUnityBridge methods. convertMsgsToJson gives incoming and stored messages one JSON
 * layout. setCurConversation fills curConversation, which sendTextMessage, getUnReadMessageNum and
 * setReadMessage then use.
 */
package com.zaltetor.gztimunity;

import android.app.Activity;
import android.util.Log;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;
import com.tencent.imsdk.session.SessionWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GZTIMUnity {
    /**
     * Integer conversation codes shared with Unity; they appear as "type" in message JSON and are
     * mapped back to SDK types by getConversationType.
     */
    private static final int GZTIM_CONVERSATION_TYPE_C2C = 1;
    private static final int GZTIM_CONVERSATION_TYPE_GROUP = 2;

    /**
     * volatile lets the double-checked locking in sharedInstance publish a fully built instance
     * across threads.
     */
    private static volatile GZTIMUnity instance;
    /**
     * Passed to SessionWrapper.isMainProcess and TIMManager.init in initSDK, so setApp has to be
     * called first.
     */
    private Activity app;
    /**
     * Stored as the decimal text of the int given to initSDK, so 12345 becomes "12345".
     */
    private String appId;
    private String accountType;
    /**
     * Set by login and written as "selfIdentifier" in every getConversationList entry; it is null
     * before the first login.
     */
    private String userId;
    private String userSig;

    /**
     * Null until setCurConversation runs; sendTextMessage, getUnReadMessageNum and setReadMessage
     * all act on it.
     */
    private TIMConversation curConversation;

    /**
     * Each delegate receives the result of one kind of asynchronous call. The callbacks read these
     * fields when they fire, not when the call starts.
     */
    private GZTIMLoginDelegate loginDelegate;
    private GZTIMLogoutDelegate logoutDelegate;
    private GZTIMSendMessageDelegate sendDelegate;
    private GZTIMModifyProfileDelegate modifyProfileDelegate;
    private GZTIMGetUserProfileDelegate getUserProfileDelegate;
    private GZTIMJoinGroupDelegate joinGroupDelegate;
    private GZTIMQuitGroupDelegate quitGroupDelegate;
    private GZTIMSetReadMessageDelegate setReadMessageDelegate;
    private GZTIMGetLocalMessageDelegate getLocalMessageDelegate;

    public static GZTIMUnity sharedInstance() {
        if (instance == null) {
            synchronized (GZTIMUnity.class) {
                if (instance == null) {
                    instance = new GZTIMUnity();
                }
            }
        }

        return instance;
    }

    public void setApp(Activity app) {
        this.app = app;
    }

    /**
     * Each call adds another message listener, so initSDK is meant to run once. Calling it again
     * would forward every new message batch more than once.
     */
    public void initSDK(int appId, String accountType) {
        this.appId = String.valueOf(appId);
        this.accountType = accountType;

        // Outside the main process the SDK init is skipped, but the user config and message
        // listener below are still installed.
        if (SessionWrapper.isMainProcess(app)) {
            TIMSdkConfig config = new TIMSdkConfig(appId)
                    .enableLogPrint(false)
                    .setLogLevel(3);
            TIMManager.getInstance().init(app, config);
        }

        // Forced-offline, expired-signature and disconnect events are forwarded to Unity. The other
        // connection changes are only logged.
        TIMUserConfig userConfig = new TIMUserConfig()
                .setUserStatusListener(new TIMUserStatusListener() {
                    @Override
                    public void onForceOffline() {
                        GZTIMUnityBridge.onForceOffline();
                    }

                    @Override
                    public void onUserSigExpired() {
                        GZTIMUnityBridge.onUserSigExpired();
                    }
                })
                .setConnectionListener(new TIMConnListener() {
                    @Override
                    public void onConnected() {
                        Log.i("GZTIMUnity", "onConnected");
                    }

                    @Override
                    public void onDisconnected(int code, String desc) {
                        Log.i("GZTIMUnity", "onDisconnected");
                        GZTIMUnityBridge.onReConnFailed(code, desc);
                    }

                    @Override
                    public void onWifiNeedAuth(String name) {
                        Log.i("GZTIMUnity", "onWifiNeedAuth");
                    }
                })
                .setRefreshListener(new TIMRefreshListener() {
                    @Override
                    public void onRefresh() {
                        GZTIMUnityBridge.onRefresh();
                    }

                    @Override
                    public void onRefreshConversation(List<TIMConversation> conversations) {
                        Log.i("GZTIMUnity", "onRefreshConversation, conversation size: "+conversations.size());
                    }
                });

        // The read-receipt wrapper around userConfig is what gets installed, so the three
        // listeners above take effect through it.
        TIMUserConfigMsgExt configExt = new TIMUserConfigMsgExt(userConfig).enableReadReceipt(true);

        TIMManager.getInstance().setUserConfig(configExt);

        TIMManager.getInstance().addMessageListener(new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> list) {
                // A batch in which no message converts, such as one holding only image messages,
                // yields null and is not forwarded to Unity.
                String jsonStr = convertMsgsToJson(list);
                if (jsonStr == null){
                    return true;
                }
                GZTIMUnityBridge.onNewMessage(jsonStr);
                return true;
            }
        });
    }

    /**
     * json结构说明
     * 只转换非系统会话中只含一个文本元素的消息。
     * {
     *   "messages": [
     *     {
     *       "type": 1,          # 1=C2C, 2=群组
     *       "receiver": "user1",
     *       "elemCount": 1,
     *       "msgId": "xxx",
     *       "time": 1000,
     *       "isSelf": false,
     *       "elems": [
     *         {
     *           "ElemType": "Text",
     *           "text": "text1"
     *         }
     *       ]
     *     }
     *   ]
     * }
     * @param msgs 待转换的消息列表
     * @return json字符串，没有可转换的消息时返回null
     */
    static String convertMsgsToJson(List<TIMMessage> msgs){
        JSONObject msgsRoot = new JSONObject();
        JSONArray messagesArray = new JSONArray();
        // Messages are walked in the list's order, and the output keeps that order for those that
        // pass the filters.
        for (int i = 0; i < msgs.size(); ++i) {
            TIMMessage msg = msgs.get(i);

            TIMConversation conversation = msg.getConversation();

            // System conversations are dropped before any field is read, so they never appear in
            // the output.
            if (conversation.getType() == TIMConversationType.System) {
                continue;
            }

            //只处理单个文本元素的消息
            if (msg.getElementCount() > 1 || msg.getElement(0).getType() != TIMElemType.Text) {
                continue;
            }

            // Any message that reaches this point has a single text element, which is what makes
            // the TIMTextElem cast in the inner loop hold.
            JSONObject jsonMsg = new JSONObject();
            // System conversations are already skipped, so a group conversation is reported as 2
            // and a C2C conversation as 1.
            int conversationType = conversation.getType() == TIMConversationType.C2C ? GZTIM_CONVERSATION_TYPE_C2C : GZTIM_CONVERSATION_TYPE_GROUP;
            // When one put fails, the exception is printed and the message is still added with the
            // fields stored before the failure.
            try {
                jsonMsg.put("type", conversationType);
                jsonMsg.put("receiver", conversation.getPeer());
                jsonMsg.put("elemCount", msg.getElementCount());
                jsonMsg.put("msgId", msg.getMsgId());
                jsonMsg.put("time",msg.timestamp());
                jsonMsg.put("isSelf",msg.isSelf());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray jsonMsgElemsArray  = new JSONArray();
            for (int j = 0; j < msg.getElementCount(); ++j) {
                JSONObject jsonMsgElem = new JSONObject();
                TIMTextElem elemText = (TIMTextElem) msg.getElement(j);
                try {
                    jsonMsgElem.put("ElemType", "Text");
                    jsonMsgElem.put("text", elemText.getText());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonMsgElemsArray.put(jsonMsgElem);
            }
            try {
                jsonMsg.put("elems", jsonMsgElemsArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            messagesArray.put(jsonMsg);
        }

        // Null instead of an empty document lets callers choose their own handling: onNewMessages
        // skips forwarding, and getLocalMessage substitutes an empty array.
        if (messagesArray.length() == 0){
            return null;
        }

        try {
            msgsRoot.put("messages", messagesArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msgsRoot.toString();
    }

    /**
     * Credentials are stored before the SDK call, so userId is already set even if login later
     * fails. The outcome goes to loginDelegate.
     */
    public void login(String userId, String userSig) {
        this.userId = userId;
        this.userSig = userSig;

        TIMManager.getInstance().login(
                userId, userSig, //用户帐号和签名
                new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        if (loginDelegate != null) {
                            loginDelegate.gzTIMLoginFail(code, desc);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (loginDelegate != null) {
                            loginDelegate.gzTIMLoginSuccess();
                        }
                    }
                });
    }

    public void logout() {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (logoutDelegate != null) {
                    logoutDelegate.gzTIMLogoutFail(code, desc);
                }
            }

            @Override
            public void onSuccess() {
                if (logoutDelegate != null) {
                    logoutDelegate.gzTIMLogoutSuccess();
                }
            }
        });
    }

    /**
     * An unknown type falls back to C2C, so type 0 with receiver "user1" opens the C2C
     * conversation with "user1".
     */
    public void setCurConversation(int type, String receiver) {
        TIMConversationType conversationType = getConversationType(type);
        curConversation = TIMManager.getInstance().getConversation(conversationType, receiver);
    }

    /**
     * Returns 0 at once; the real outcome arrives later through sendDelegate, tagged with the
     * caller's messageId. For example, id 7 yields sendSuccess(7) or sendFail(7, code, desc),
     * which lets Unity match replies to its sends.
     */
    public int sendTextMessage(String text, final int messageId) {
        TIMMessage timMessage = new TIMMessage();

        TIMTextElem timTextElem = new TIMTextElem();
        timTextElem.setText(text);

        timMessage.addElement(timTextElem);

        curConversation.sendMessage(timMessage, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                if (sendDelegate != null) {
                    sendDelegate.sendFail(messageId, code, desc);
                }
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                if (sendDelegate != null) {
                    sendDelegate.sendSuccess(messageId);
                }
            }
        });
        return 0;
    }

    /**
     * Nickname and face image are both written in one request on every call, so the caller must
     * pass both values, not just the one that changed.
     */
    public void modifySelfProfile(String name, String faceUrl) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("Tag_Profile_IM_Nick", name);
        param.put("Tag_Profile_IM_Image", faceUrl);

        TIMFriendshipManager.getInstance().modifySelfProfile(
                param, //个人资料
                new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        if (modifyProfileDelegate != null) {
                            modifyProfileDelegate.modifyPofileFail(code, desc);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (modifyProfileDelegate != null) {
                            modifyProfileDelegate.modifyPofileSuccess();
                        }
                    }
                });
    }

    /**
     * Expects text such as {"users":["user1","user2"]}; each string in the array becomes one
     * identifier to look up.
     */
    public void getUsersProfile(String identifiersJson) {
        List<String> identifiers = new ArrayList<String>();
        JSONObject identifiersRoot = null;
        try {
            identifiersRoot = new JSONObject(identifiersJson);
            JSONArray usersArray = identifiersRoot.getJSONArray("users");
            for (int i = 0; i < usersArray.length(); ++i) {
                identifiers.add(usersArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TIMFriendshipManager.getInstance().getUsersProfile(identifiers, true, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                if (getUserProfileDelegate != null) {
                    getUserProfileDelegate.getUserProfileFail(code, desc);
                }
            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                // The success JSON has the userProfiles layout documented on
                // GZTIMGetUserProfileDelegate, with one entry per returned profile.
                JSONObject jsonProfileRoot = new JSONObject();

                JSONArray userProfilesArray = new JSONArray();

                for (int i = 0; i < timUserProfiles.size(); ++i) {
                    TIMUserProfile userProfile = timUserProfiles.get(i);
                    JSONObject userProfileJson = new JSONObject();
                    try {
                        userProfileJson.put("identifier", userProfile.getIdentifier());
                        userProfileJson.put("nickname", userProfile.getNickName());
                        userProfileJson.put("faceURL", userProfile.getFaceUrl());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    userProfilesArray.put(userProfileJson);
                }
                try {
                    jsonProfileRoot.put("userProfiles", userProfilesArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (getUserProfileDelegate != null) {
                    getUserProfileDelegate.getUserProfileSuccess(jsonProfileRoot.toString());
                }
            }
        });
    }

    /**
     * Builds its answer synchronously from the SDK's local conversation list. Each entry carries
     * the peer, the SDK conversation type and the identifier of the last login.
     */
    public String getConversationList() {
        List<TIMConversation> conversationList = TIMManagerExt.getInstance().getConversationList();

        JSONObject jsonConversationRoot = new JSONObject();

        JSONArray conversationArray = new JSONArray();
        for (int i = 0; i < conversationList.size(); ++i) {
            TIMConversation conversation = conversationList.get(i);
            JSONObject conversationJson = new JSONObject();
            try {
                conversationJson.put("receiver", conversation.getPeer());
                conversationJson.put("type", conversation.getType());
                conversationJson.put("selfIdentifier", userId);
                conversationArray.put(conversationJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            jsonConversationRoot.put("conversation", conversationArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonConversationRoot.toString();
    }

    /**
     * Counts the same unfiltered list that getConversationList serialises.
     */
    public int conversationCount() {
        return TIMManagerExt.getInstance().getConversationList().size();
    }

    public void deleteConversation(int type, String receiver) {
        TIMConversationType conversationType = getConversationType(type);
        TIMManagerExt.getInstance().deleteConversation(conversationType, receiver);
    }

    /**
     * Returns 0 at once; the application result arrives later through joinGroupDelegate.
     */
    public int joinGroup(String groupId, String reason) {
        TIMGroupManager.getInstance().applyJoinGroup(groupId, reason, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (joinGroupDelegate != null) {
                    joinGroupDelegate.joinGroupFail(code, desc);
                }
            }

            @Override
            public void onSuccess() {
                if (joinGroupDelegate != null) {
                    joinGroupDelegate.joinGroupSuccess();
                }
            }
        });
        return 0;
    }

    /**
     * Returns 0 at once; the outcome arrives later through quitGroupDelegate.
     */
    public int quitGroup(String groupId) {
        TIMGroupManager.getInstance().quitGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (quitGroupDelegate != null) {
                    quitGroupDelegate.quitGroupFail(code, desc);
                }
            }

            @Override
            public void onSuccess() {
                if (quitGroupDelegate != null) {
                    quitGroupDelegate.quitGroupSuccess();
                }
            }
        });
        return 0;
    }

    /**
     * Unlike the other group calls, the caller's own SDK callback receives the result, and no
     * delegate is involved.
     */
    public int createGroup(String groupType, String groupId, String groupName ,TIMValueCallBack<String> callBack) {
        TIMGroupManager.CreateGroupParam createGroupParam = new TIMGroupManager.CreateGroupParam(groupType, groupName);
        createGroupParam.setGroupId(groupId);
        TIMGroupManager.getInstance().createGroup(createGroupParam, callBack);
        return 0;
    }

    public int deleteGroup(String groupId , TIMCallBack callBack){
        TIMGroupManager.getInstance().deleteGroup(groupId,callBack);
        return 0;
    }

    /**
     * Reads the unread count of curConversation and narrows it from long to int.
     */
    public int getUnReadMessageNum() {
        return (int) new TIMConversationExt(curConversation).getUnreadMessageNum();
    }

    public int setReadMessage() {
        new TIMConversationExt(curConversation).setReadMessage(null, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (setReadMessageDelegate != null) {
                    setReadMessageDelegate.setReadMessageFail(code, desc);
                }
            }

            @Override
            public void onSuccess() {
                if (setReadMessageDelegate != null) {
                    setReadMessageDelegate.setReadMessageSuccess();
                }
            }
        });

        return 0;
    }

    /**
     * Works on the conversation named by msgType and msgReceiver, not on curConversation. Both
     * values are echoed back in either callback, so Unity can tell concurrent replies apart.
     */
    public void getLocalMessage(int count, final int msgType, final String msgReceiver) {
        TIMConversationType conversationType = getConversationType(msgType);
        TIMConversation conversation = TIMManager.getInstance().getConversation(conversationType, msgReceiver);
        new TIMConversationExt(conversation).getMessage(count, null, new TIMValueCallBack<List<TIMMessage>>() {

            @Override
            public void onError(int code, String desc) {
                if (getLocalMessageDelegate != null) {
                    getLocalMessageDelegate.getLocalMessageFail(code, desc, msgType, msgReceiver);
                }
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                String jsonStr = convertMsgsToJson(timMessages);
                if (jsonStr == null) {
                    // Ensures Unity always receives JSON in the same layout, even when none of the
                    // fetched messages convert.
                    jsonStr = "{\"messages\": []}";
                }

                if (getLocalMessageDelegate != null) {
                    getLocalMessageDelegate.getLocalMessageSuccess(jsonStr, msgType, msgReceiver);
                }
            }
        });
    }

    /**
     * Any code other than 1 or 2, for example 0 or 5, maps to C2C.
     */
    TIMConversationType getConversationType(int type) {
        TIMConversationType conversationType = TIMConversationType.C2C;
        switch (type) {
            case GZTIM_CONVERSATION_TYPE_C2C:
                conversationType = TIMConversationType.C2C;
                break;
            case GZTIM_CONVERSATION_TYPE_GROUP:
                conversationType = TIMConversationType.Group;
                break;
        }

        return conversationType;
    }

    /**
     * Delegates can be swapped at any time. A delegate set after a call has started still receives
     * that call's result, because the callbacks read the field when they fire.
     */
    public GZTIMLoginDelegate getLoginDelegate() {
        return loginDelegate;
    }

    public void setLoginDelegate(GZTIMLoginDelegate loginDelegate) {
        this.loginDelegate = loginDelegate;
    }

    public GZTIMLogoutDelegate getLogoutDelegate() {
        return logoutDelegate;
    }

    public void setLogoutDelegate(GZTIMLogoutDelegate logoutDelegate) {
        this.logoutDelegate = logoutDelegate;
    }

    public GZTIMSendMessageDelegate getSendDelegate() {
        return sendDelegate;
    }

    public void setSendDelegate(GZTIMSendMessageDelegate sendDelegate) {
        this.sendDelegate = sendDelegate;
    }

    public GZTIMModifyProfileDelegate getModifyProfileDelegate() {
        return modifyProfileDelegate;
    }

    public void setModifyProfileDelegate(GZTIMModifyProfileDelegate modifyProfileDelegate) {
        this.modifyProfileDelegate = modifyProfileDelegate;
    }

    public GZTIMGetUserProfileDelegate getGetUserProfileDelegate() {
        return getUserProfileDelegate;
    }

    public void setGetUserProfileDelegate(GZTIMGetUserProfileDelegate getUserProfileDelegate) {
        this.getUserProfileDelegate = getUserProfileDelegate;
    }

    public GZTIMJoinGroupDelegate getJoinGroupDelegate() {
        return joinGroupDelegate;
    }

    public void setJoinGroupDelegate(GZTIMJoinGroupDelegate joinGroupDelegate) {
        this.joinGroupDelegate = joinGroupDelegate;
    }

    public GZTIMQuitGroupDelegate getQuitGroupDelegate() {
        return quitGroupDelegate;
    }

    public void setQuitGroupDelegate(GZTIMQuitGroupDelegate quitGroupDelegate) {
        this.quitGroupDelegate = quitGroupDelegate;
    }

    public GZTIMSetReadMessageDelegate getSetReadMessageDelegate() {
        return setReadMessageDelegate;
    }

    public void setSetReadMessageDelegate(GZTIMSetReadMessageDelegate setReadMessageDelegate) {
        this.setReadMessageDelegate = setReadMessageDelegate;
    }

    public GZTIMGetLocalMessageDelegate getGetLocalMessageDelegate() {
        return getLocalMessageDelegate;
    }

    public void setGetLocalMessageDelegate(GZTIMGetLocalMessageDelegate getLocalMessageDelegate) {
        this.getLocalMessageDelegate = getLocalMessageDelegate;
    }

}
