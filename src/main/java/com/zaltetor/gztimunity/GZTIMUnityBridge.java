/*
 * Connects Unity scripts to the GZTIMUnity chat wrapper and routes every result back to Unity as a
 * single JSON string. Unity calls the static request methods, which store the Unity-side callback
 * names for that kind of request in the singleton's fields, register the singleton as the
 * wrapper's delegate, and then forward the call. When the wrapper reports back, the matching
 * delegate method builds an ordered list of GZTIMCallBackParam values, with text values tagged 2
 * and numbers converted to text and tagged 1. It turns that list and the stored name into JSON
 * with GZTIMUnityUtil.createLuaCallBackJsonString and posts it to the "XLNNativeController"
 * object's "callCB" method. Create and delete group use inline SDK callbacks instead of a
 * delegate, and push events such as new messages arrive through static on* methods that read names
 * set earlier by setMessageCB, setRefreshCB and setUserStatusCB.
 */
package com.zaltetor.gztimunity;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMValueCallBack;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class GZTIMUnityBridge implements
        GZTIMLoginDelegate,
        GZTIMLogoutDelegate,
        GZTIMModifyProfileDelegate,
        GZTIMGetUserProfileDelegate,
        GZTIMJoinGroupDelegate,
        GZTIMQuitGroupDelegate,
        GZTIMSetReadMessageDelegate,
        GZTIMSendMessageDelegate,
        GZTIMGetLocalMessageDelegate{
    /**
     * The field is volatile so that another thread, after the unsynchronized null check in
     * sharedInstance, cannot see a reference to an object that is not fully built; double-checked
     * locking relies on this.
     */
    private volatile static GZTIMUnityBridge instance;
    /**
     * Creates the one shared bridge on first use. Every static entry point and every delegate
     * method reads and writes callback names through this object, so all of them share one set of
     * names.
     */
    public static GZTIMUnityBridge sharedInstance(){
        if(instance == null){
            synchronized (GZTIMUnityBridge.class){
                // The second check runs under the class lock, so two threads that both passed the
                // first null check still create only one instance.
                if(instance == null){
                    instance = new GZTIMUnityBridge();
                }
            }
        }
        return instance;
    }

    /**
     * Each success or fail name field that follows holds the Unity-side function name for one kind
     * of result. A request method writes it just before calling the wrapper, and the matching
     * delegate method or inline callback reads it when the result arrives. Each field stays null
     * until its setter runs, and a later request of the same kind overwrites it.
     */
    private String loginSuccessCBName;

    public String getLoginSuccessCBName() {
        return loginSuccessCBName;
    }

    public void setLoginSuccessCBName(String loginSuccessCBName) {
        this.loginSuccessCBName = loginSuccessCBName;
    }

    private String loginFailCBName;

    public String getLoginFailCBName() {
        return loginFailCBName;
    }

    public void setLoginFailCBName(String loginFailCBName) {
        this.loginFailCBName = loginFailCBName;
    }

    private String logoutSuccessCBName;

    public String getLogoutSuccessCBName() {
        return logoutSuccessCBName;
    }

    public void setLogoutSuccessCBName(String logoutSuccessCBName) {
        this.logoutSuccessCBName = logoutSuccessCBName;
    }

    private String logoutFailCBName;

    public String getLogoutFailCBName() {
        return logoutFailCBName;
    }

    public void setLogoutFailCBName(String logoutFailCBName) {
        this.logoutFailCBName = logoutFailCBName;
    }

    private String sendMsgSuccessCBName;

    public String getSendMsgSuccessCBName() {
        return sendMsgSuccessCBName;
    }

    public void setSendMsgSuccessCBName(String sendMsgSuccessCBName) {
        this.sendMsgSuccessCBName = sendMsgSuccessCBName;
    }

    private String sendMsgFailCBName;

    public String getSendMsgFailCBName() {
        return sendMsgFailCBName;
    }

    public void setSendMsgFailCBName(String sendMsgFailCBName) {
        this.sendMsgFailCBName = sendMsgFailCBName;
    }

    private String modifyProfileSuccessCBName;

    public String getModifyProfileSuccessCBName() {
        return modifyProfileSuccessCBName;
    }

    public void setModifyProfileSuccessCBName(String modifyProfileSuccessCBName) {
        this.modifyProfileSuccessCBName = modifyProfileSuccessCBName;
    }

    private String modifyProfileFailCBName;

    public String getModifyProfileFailCBName() {
        return modifyProfileFailCBName;
    }

    public void setModifyProfileFailCBName(String modifyProfileFailCBName) {
        this.modifyProfileFailCBName = modifyProfileFailCBName;
    }

    private String getUserProfileSuccessCBName;

    public String getGetUserProfileSuccessCBName() {
        return getUserProfileSuccessCBName;
    }

    public void setGetUserProfileSuccessCBName(String getUserProfileSuccessCBName) {
        this.getUserProfileSuccessCBName = getUserProfileSuccessCBName;
    }

    private String getUserProfileFailCBName;

    public String getGetUserProfileFailCBName() {
        return getUserProfileFailCBName;
    }

    public void setGetUserProfileFailCBName(String getUserProfileFailCBName) {
        this.getUserProfileFailCBName = getUserProfileFailCBName;
    }

    private String joinGroupSuccessCBName;

    public String getJoinGroupSuccessCBName() {
        return joinGroupSuccessCBName;
    }

    public void setJoinGroupSuccessCBName(String joinGroupSuccessCBName) {
        this.joinGroupSuccessCBName = joinGroupSuccessCBName;
    }

    private String joinGroupFailCBName;

    public String getJoinGroupFailCBName() {
        return joinGroupFailCBName;
    }

    public void setJoinGroupFailCBName(String joinGroupFailCBName) {
        this.joinGroupFailCBName = joinGroupFailCBName;
    }

    private String quitGroupSuccessCBName;

    public String getQuitGroupSuccessCBName() {
        return quitGroupSuccessCBName;
    }

    public void setQuitGroupSuccessCBName(String quitGroupSuccessCBName) {
        this.quitGroupSuccessCBName = quitGroupSuccessCBName;
    }

    private String quitGroupFailCBName;

    public String getQuitGroupFailCBName() {
        return quitGroupFailCBName;
    }

    public void setQuitGroupFailCBName(String quitGroupFailCBName) {
        this.quitGroupFailCBName = quitGroupFailCBName;
    }

    private String setReadMessageSuccessCBName;

    public String getSetReadMessageSuccessCBName() {
        return setReadMessageSuccessCBName;
    }

    public void setSetReadMessageSuccessCBName(String setReadMessageSuccessCBName) {
        this.setReadMessageSuccessCBName = setReadMessageSuccessCBName;
    }

    private String setReadMessageFailCBName;

    public String getSetReadMessageFailCBName() {
        return setReadMessageFailCBName;
    }

    public void setSetReadMessageFailCBName(String setReadMessageFailCBName) {
        this.setReadMessageFailCBName = setReadMessageFailCBName;
    }

    /**
     * Read by onForceOffline; setUserStatusCB writes this name together with the
     * user-signature-expired name.
     */
    private String onForceOfflineCBName;

    public String getOnForceOfflineCBName() {
        return onForceOfflineCBName;
    }

    public void setOnForceOfflineCBName(String onForceOfflineCBName) {
        this.onForceOfflineCBName = onForceOfflineCBName;
    }

    /**
     * Read only by onReConnFailed; in this class only its own setter writes it.
     */
    private String onReConnFailedCBName;

    public String getOnReConnFailedCBName() {
        return onReConnFailedCBName;
    }

    public void setOnReConnFailedCBName(String onReConnFailedCBName) {
        this.onReConnFailedCBName = onReConnFailedCBName;
    }

    private String onUserSigExpiredCBName;

    public String getOnUserSigExpiredCBName() {
        return onUserSigExpiredCBName;
    }

    public void setOnUserSigExpiredCBName(String onUserSigExpiredCBName) {
        this.onUserSigExpiredCBName = onUserSigExpiredCBName;
    }

    /**
     * Set by setMessageCB and read by onNewMessage each time messages arrive, so one registration
     * serves every later message until it is replaced.
     */
    private String onNewMessageCBName;

    public String getOnNewMessageCBName() {
        return onNewMessageCBName;
    }

    public void setOnNewMessageCBName(String onNewMessageCBName) {
        this.onNewMessageCBName = onNewMessageCBName;
    }

    private String onRefreshCBName;

    public String getOnRefreshCBName() {
        return onRefreshCBName;
    }

    public void setOnRefreshCBName(String onRefreshCBName) {
        this.onRefreshCBName = onRefreshCBName;
    }

    private String getLocalMessageSuccessCBName;

    public String getGetLocalMessageSuccessCBName() {
        return getLocalMessageSuccessCBName;
    }

    public void setGetLocalMessageSuccessCBName(String getLocalMessageSuccessCBName) {
        this.getLocalMessageSuccessCBName = getLocalMessageSuccessCBName;
    }

    private String getLocalMessageFailCBName;

    public String getGetLocalMessageFailCBName() {
        return getLocalMessageFailCBName;
    }

    public void setGetLocalMessageFailCBName(String getLocalMessageFailCBName) {
        this.getLocalMessageFailCBName = getLocalMessageFailCBName;
    }

    /**
     * The create and delete group names are read only by the inline callbacks in createGroup and
     * deleteGroup, because those two operations register no delegate with the wrapper.
     */
    private String createGroupSuccessCBName;

    public String getCreateGroupSuccessCBName() {
        return createGroupSuccessCBName;
    }

    public void setCreateGroupSuccessCBName(String createGroupSuccessCBName) {
        this.createGroupSuccessCBName = createGroupSuccessCBName;
    }

    private String createGroupFailCBName;

    public String getCreateGroupFailCBName() {
        return createGroupFailCBName;
    }

    public void setCreateGroupFailCBName(String createGroupFailCBName) {
        this.createGroupFailCBName = createGroupFailCBName;
    }

    private String deleteGroupSuccessCBName;

    public String getDeleteGroupSuccessCBName() {
        return deleteGroupSuccessCBName;
    }

    public void setDeleteGroupSuccessCBName(String deleteGroupSuccessCBName) {
        this.deleteGroupSuccessCBName = deleteGroupSuccessCBName;
    }

    private String deleteGroupFailCBName;

    public String getDeleteGroupFailCBName() {
        return deleteGroupFailCBName;
    }

    public void setDeleteGroupFailCBName(String deleteGroupFailCBName) {
        this.deleteGroupFailCBName = deleteGroupFailCBName;
    }

    /**
     * Forwards appId and accountType unchanged; it sets no callback names and registers no
     * delegate, so initialization reports nothing back to Unity through callCB.
     */
    public static void initSDK(final int appId, final String accountType){
        GZTIMUnity.sharedInstance().initSDK(appId, accountType);
    }

    public static void login(
            final String identifier,
            final String userSig,
            final String successCallBackFunName,
            final String failCallBackFunName){
        // The names are stored before the wrapper's login starts, so a result delivered quickly
        // through gzTIMLoginSuccess or gzTIMLoginFail can already find them.
        sharedInstance().setLoginSuccessCBName(successCallBackFunName);
        sharedInstance().setLoginFailCBName(failCallBackFunName);
        // The delegate is registered again on every login call; repeating it costs nothing because
        // it is always the same singleton.
        GZTIMUnity.sharedInstance().setLoginDelegate(sharedInstance());
        GZTIMUnity.sharedInstance().login(
                identifier,
                userSig
        );
    }

    public static void logout(
            final String successCallBackFunName,
            final String failCallBackFunName){
        // Follows the same order as login: store the names, register the delegate, then start the
        // operation whose result reaches gzTIMLogoutSuccess or gzTIMLogoutFail.
        sharedInstance().setLogoutSuccessCBName(successCallBackFunName);
        sharedInstance().setLogoutFailCBName(failCallBackFunName);
        GZTIMUnity.sharedInstance().setLogoutDelegate(sharedInstance());
        GZTIMUnity.sharedInstance().logout();
    }

    /**
     * Passes type and peer straight to the wrapper; no callback names are involved, and nothing is
     * returned.
     */
    public static void setCurConversation(final int type, final String peer){
        GZTIMUnity.sharedInstance().setCurConversation(
                type,
                peer
        );
    }

    /**
     * Sets no callback names and registers no delegate. Results reach sendSuccess or sendFail only
     * if setSendMessageCB has already registered the bridge and stored the names. messageId is
     * passed through, and both result methods forward the id they receive so Unity can match each
     * result to its send.
     */
    public static void sendTextMessage(final String text, final int messageId){
        GZTIMUnity.sharedInstance().sendTextMessage(text, messageId);
    }

    /**
     * Unlike the other request methods, this one registers the delegate and stores the names once
     * for all later sendTextMessage calls, rather than per send. Here the delegate is set before
     * the names, which matters only if a send result could arrive while this method is still
     * running.
     */
    public static void setSendMessageCB(final String successCallBackFunName,
                                        final String failCallBackFunName){
        GZTIMUnity.sharedInstance().setSendDelegate(sharedInstance());
        sharedInstance().setSendMsgSuccessCBName(successCallBackFunName);
        sharedInstance().setSendMsgFailCBName(failCallBackFunName);
    }

    public static void modifySelfProfile(final String name,
                                         final String faceUrl,
                                         final String successCallBackFunName,
                                         final String failCallBackFunName){
        // Stores names and registers the delegate before modifySelfProfile, whose result reaches
        // modifyPofileSuccess or modifyPofileFail.
        sharedInstance().setModifyProfileSuccessCBName(successCallBackFunName);
        sharedInstance().setModifyProfileFailCBName(failCallBackFunName);
        GZTIMUnity.sharedInstance().setModifyProfileDelegate(sharedInstance());
        GZTIMUnity.sharedInstance().modifySelfProfile(name, faceUrl);
    }

    public static void getUsersProfile(final String usersID,
                                       final String successCallBackFunName,
                                       final String failCallBackFunName){
        // usersID is forwarded as a single string; the profile data comes back as one string in
        // getUserProfileSuccess.
        sharedInstance().setGetUserProfileSuccessCBName(successCallBackFunName);
        sharedInstance().setGetUserProfileFailCBName(failCallBackFunName);
        GZTIMUnity.sharedInstance().setGetUserProfileDelegate(sharedInstance());
        GZTIMUnity.sharedInstance().getUsersProfile(usersID);
    }

    /**
     * This method, conversationCount and deleteConversation are synchronous pass-throughs. They
     * return or act on the wrapper's result directly, with no callback names.
     */
    public static String getConversationList(){
        return GZTIMUnity.sharedInstance().getConversationList();
    }

    public static int conversationCount(){
        return GZTIMUnity.sharedInstance().conversationCount();
    }

    public static void deleteConversation(final int type, final String peer){
        GZTIMUnity.sharedInstance().deleteConversation(type, peer);
    }

    /**
     * The int returned comes straight from the wrapper's joinGroup. The final outcome arrives
     * later through joinGroupSuccess or joinGroupFail, using the names stored here.
     */
    public static int joinGroup(final String groupID,
                                final String hello,
                                final String successCallBackFunName,
                                final String failCallBackFunName){
        sharedInstance().setJoinGroupSuccessCBName(successCallBackFunName);
        sharedInstance().setJoinGroupFailCBName(failCallBackFunName);
        GZTIMUnity.sharedInstance().setJoinGroupDelegate(sharedInstance());
        return GZTIMUnity.sharedInstance().joinGroup(
                groupID,
                hello
        );
    }

    /**
     * Same pattern as joinGroup: store names, register the delegate, return the wrapper's int at
     * once, and report the final result through quitGroupSuccess or quitGroupFail.
     */
    public static int quitGroup(final String groupID,
                                final String successCallBackFunName,
                                final String failCallBackFunName){
        sharedInstance().setQuitGroupSuccessCBName(successCallBackFunName);
        sharedInstance().setQuitGroupFailCBName(failCallBackFunName);
        GZTIMUnity.sharedInstance().setQuitGroupDelegate(sharedInstance());
        return GZTIMUnity.sharedInstance().quitGroup(groupID);
    }

    /**
     * The parameters arrive as type, name, ID, but the wrapper call below receives them as type,
     * ID, name. No delegate is registered; the inline TIMValueCallBack handles the result.
     */
    public static int createGroup(final String groupType,
                                  final String groupName,
                                  final String groupID,
                                  final String successCallBackFunName,
                                  final String failCallBackFunName){
        sharedInstance().setCreateGroupSuccessCBName(successCallBackFunName);
        sharedInstance().setCreateGroupFailCBName(failCallBackFunName);
        // The int returned is the wrapper's immediate result; the group creation outcome is
        // reported later through the callback object passed here.
        return GZTIMUnity.sharedInstance().createGroup(
                groupType,
                groupID,
                groupName,
                new TIMValueCallBack<String>() {
                    @Override
                    public void onError(int code, String desc) {
                        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
                        // The error code is sent as text tagged 1 and desc as text tagged 2; for
                        // example, code 10010 with desc "x" gives [("10010",1),("x",2)].
                        params.add(new GZTIMCallBackParam(String.valueOf(code), 1));
                        params.add(new GZTIMCallBackParam(desc, 2));
                        UnityPlayer.UnitySendMessage(
                                "XLNNativeController",
                                "callCB",
                                GZTIMUnityUtil.createLuaCallBackJsonString(
                                        sharedInstance().getCreateGroupFailCBName(),
                                        params
                                ));
                    }

                    @Override
                    public void onSuccess(String groupId) {
                        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
                        // The group id is sent with tag 2 as one argument. String.valueOf turns a
                        // null id into the text "null" rather than throwing.
                        params.add(new GZTIMCallBackParam(String.valueOf(groupId), 2));
                        UnityPlayer.UnitySendMessage(
                                "XLNNativeController",
                                "callCB",
                                GZTIMUnityUtil.createLuaCallBackJsonString(
                                        sharedInstance().getCreateGroupSuccessCBName(),
                                        params
                                ));
                    }
                }
        );
    }

    public static int deleteGroup(final String groupID,
                                  final String successCallBackFunName,
                                  final String failCallBackFunName){
        sharedInstance().setDeleteGroupSuccessCBName(successCallBackFunName);
        sharedInstance().setDeleteGroupFailCBName(failCallBackFunName);
        return GZTIMUnity.sharedInstance().deleteGroup(
                groupID,
                new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
                        params.add(new GZTIMCallBackParam(String.valueOf(code), 1));
                        params.add(new GZTIMCallBackParam(desc, 2));
                        UnityPlayer.UnitySendMessage(
                                "XLNNativeController",
                                "callCB",
                                GZTIMUnityUtil.createLuaCallBackJsonString(
                                        sharedInstance().getDeleteGroupFailCBName(),
                                        params
                                ));
                    }

                    @Override
                    public void onSuccess() {
                        // The success list is empty, so the Unity delete-group success function
                        // gets no arguments.
                        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
                        UnityPlayer.UnitySendMessage(
                                "XLNNativeController",
                                "callCB",
                                GZTIMUnityUtil.createLuaCallBackJsonString(
                                        sharedInstance().getDeleteGroupSuccessCBName(),
                                        params
                                ));
                    }
                });
    }

    /**
     * A synchronous read of the wrapper's unread count; it involves no callbacks.
     */
    public static int getUnReadMessageNum(){
        return GZTIMUnity.sharedInstance().getUnReadMessageNum();
    }

    public static int setReadMessage(final String successCallBackFunName,
                                     final String failCallBackFunName){
        // Stores names and registers the delegate, then returns the wrapper's int immediately; the
        // final outcome reaches setReadMessageSuccess or setReadMessageFail.
        sharedInstance().setSetReadMessageSuccessCBName(successCallBackFunName);
        sharedInstance().setSetReadMessageFailCBName(failCallBackFunName);
        GZTIMUnity.sharedInstance().setSetReadMessageDelegate(sharedInstance());
        return GZTIMUnity.sharedInstance().setReadMessage();
    }

    /**
     * count, conversationType and peer go to the wrapper unchanged. The result arrives through
     * getLocalMessageSuccess or getLocalMessageFail.
     */
    public static void getLocalMessage(final int count,
                                       final int conversationType,
                                       final String peer,
                                       final String successCallBackFunName,
                                       final String failCallBackFunName){
        // The names are stored before getLocalMessage runs, so a result delivered during the
        // wrapper call can still find them.
        sharedInstance().setGetLocalMessageSuccessCBName(successCallBackFunName);
        sharedInstance().setGetLocalMessageFailCBName(failCallBackFunName);
        GZTIMUnity.sharedInstance().setGetLocalMessageDelegate(sharedInstance());
        GZTIMUnity.sharedInstance().getLocalMessage(
                count,
                conversationType,
                peer
        );
    }

    /**
     * Only stores the name. Messages are delivered when something calls the static onNewMessage,
     * which reads this name each time.
     */
    public static void setMessageCB(final String callBackFunName){
        sharedInstance().setOnNewMessageCBName(callBackFunName);
    }

    /**
     * Only stores the name read by the static onRefresh.
     */
    public static void setRefreshCB(final String callBackFunName){
        sharedInstance().setOnRefreshCBName(callBackFunName);
    }

    /**
     * Stores the names for two of the three status events. The reconnect-failure name read by
     * onReConnFailed is not set here.
     */
    public static void setUserStatusCB(final String onForceOfflineCBName,
                                       final String onUserSigExpiredCBName){
        sharedInstance().setOnForceOfflineCBName(onForceOfflineCBName);
        sharedInstance().setOnUserSigExpiredCBName(onUserSigExpiredCBName);
    }

    /**
     * Static so it can be invoked without a bridge reference. The messages string is forwarded
     * unchanged as one tag-2 argument.
     */
    public static void onNewMessage(final String messages){
        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
        params.add(new GZTIMCallBackParam(messages, 2));
        UnityPlayer.UnitySendMessage(
                "XLNNativeController",
                "callCB",
                GZTIMUnityUtil.createLuaCallBackJsonString(
                        sharedInstance().getOnNewMessageCBName(),
                        params
                ));
    }

    public static void onRefresh(){
        // Refresh carries no data, so the list stays empty and the Unity function is called with
        // no arguments.
        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
        UnityPlayer.UnitySendMessage(
                "XLNNativeController",
                "callCB",
                GZTIMUnityUtil.createLuaCallBackJsonString(
                        sharedInstance().getOnRefreshCBName(),
                        params
                ));
    }

    public static void onForceOffline(){
        // An empty list again; the force-offline event carries no code or text.
        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
        UnityPlayer.UnitySendMessage(
                "XLNNativeController",
                "callCB",
                GZTIMUnityUtil.createLuaCallBackJsonString(
                        sharedInstance().getOnForceOfflineCBName(),
                        params
                ));
    }

    public static void onReConnFailed(final int code, final String err){
        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
        // Same two-argument shape as the other failures: the code as text tagged 1, then err
        // tagged 2.
        params.add(new GZTIMCallBackParam(String.valueOf(code), 1));
        params.add(new GZTIMCallBackParam(err, 2));
        UnityPlayer.UnitySendMessage(
                "XLNNativeController",
                "callCB",
                GZTIMUnityUtil.createLuaCallBackJsonString(
                        sharedInstance().getOnReConnFailedCBName(),
                        params
                ));
    }

    public static void onUserSigExpired(){
        // An empty argument list; it reads the name stored by setUserStatusCB.
        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
        UnityPlayer.UnitySendMessage(
                "XLNNativeController",
                "callCB",
                GZTIMUnityUtil.createLuaCallBackJsonString(
                        sharedInstance().getOnUserSigExpiredCBName(),
                        params
                ));
    }

    // GZTIMLoginDelegate
    @Override
    public void gzTIMLoginSuccess(){
        // Reads the name through sharedInstance() rather than this; the delegate registered in
        // login is that same singleton, so both refer to one set of names.
        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
        UnityPlayer.UnitySendMessage(
                "XLNNativeController",
                "callCB",
                GZTIMUnityUtil.createLuaCallBackJsonString(
                        sharedInstance().getLoginSuccessCBName(),
                        params
                ));
    }
    @Override
    public void gzTIMLoginFail(int code, String err){
        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
        // For example, gzTIMLoginFail(70001, "e") sends [("70001",1),("e",2)] to the stored
        // login-fail function.
        params.add(new GZTIMCallBackParam(String.valueOf(code), 1));
        params.add(new GZTIMCallBackParam(err, 2));
        UnityPlayer.UnitySendMessage(
                "XLNNativeController",
                "callCB",
                GZTIMUnityUtil.createLuaCallBackJsonString(
                        sharedInstance().getLoginFailCBName(),
                        params
                ));
    }

    // GZTIMLogoutDelegate
    @Override
    public void gzTIMLogoutSuccess(){
        // Logout success carries no data, so Unity receives an empty argument list.
        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
        UnityPlayer.UnitySendMessage(
                "XLNNativeController",
                "callCB",
                GZTIMUnityUtil.createLuaCallBackJsonString(
                        sharedInstance().getLogoutSuccessCBName(),
                        params
                ));
    }

    @Override
    public void gzTIMLogoutFail(int code, String err){
        // The same code-then-message order as every other failure in this class, so one Unity-side
        // failure handler shape fits them all.
        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
        params.add(new GZTIMCallBackParam(String.valueOf(code), 1));
        params.add(new GZTIMCallBackParam(err, 2));
        UnityPlayer.UnitySendMessage(
                "XLNNativeController",
                "callCB",
                GZTIMUnityUtil.createLuaCallBackJsonString(
                        sharedInstance().getLogoutFailCBName(),
                        params
                ));
    }

    // GZTIMModifyProfileDelegate
    @Override
    public void modifyPofileSuccess(){
        // The profile change carries no result data, so the success argument list is empty.
        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
        UnityPlayer.UnitySendMessage(
                "XLNNativeController",
                "callCB",
                GZTIMUnityUtil.createLuaCallBackJsonString(
                        sharedInstance().getModifyProfileSuccessCBName(),
                        params
                ));
    }

    @Override
    public void modifyPofileFail(int code, String err){
        // Code tagged 1 and err tagged 2, in that order.
        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
        params.add(new GZTIMCallBackParam(String.valueOf(code), 1));
        params.add(new GZTIMCallBackParam(err, 2));
        UnityPlayer.UnitySendMessage(
                "XLNNativeController",
                "callCB",
                GZTIMUnityUtil.createLuaCallBackJsonString(
                        sharedInstance().getModifyProfileFailCBName(),
                        params
                ));
    }

    // GZTIMGetUserProfileDelegate
    @Override
    public void getUserProfileSuccess(String profile){
        // The whole profile string built by the wrapper is forwarded as one tag-2 argument; this
        // class does not parse it.
        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
        params.add(new GZTIMCallBackParam(profile, 2));
        UnityPlayer.UnitySendMessage(
                "XLNNativeController",
                "callCB",
                GZTIMUnityUtil.createLuaCallBackJsonString(
                        sharedInstance().getGetUserProfileSuccessCBName(),
                        params
                ));
    }

    @Override
    public void getUserProfileFail(int code, String err){
        // The code and err order matches the other failures.
        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
        params.add(new GZTIMCallBackParam(String.valueOf(code), 1));
        params.add(new GZTIMCallBackParam(err, 2));
        UnityPlayer.UnitySendMessage(
                "XLNNativeController",
                "callCB",
                GZTIMUnityUtil.createLuaCallBackJsonString(
                        sharedInstance().getGetUserProfileFailCBName(),
                        params
                ));
    }

    // GZTIMJoinGroupDelegate
    @Override
    public void joinGroupSuccess(){
        // Join success sends no arguments; what the int from joinGroup meant, if anything, is left
        // to the caller.
        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
        UnityPlayer.UnitySendMessage(
                "XLNNativeController",
                "callCB",
                GZTIMUnityUtil.createLuaCallBackJsonString(
                        sharedInstance().getJoinGroupSuccessCBName(),
                        params
                ));
    }

    @Override
    public void joinGroupFail(int code, String err){
        // Code tagged 1 and err tagged 2.
        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
        params.add(new GZTIMCallBackParam(String.valueOf(code), 1));
        params.add(new GZTIMCallBackParam(err, 2));
        UnityPlayer.UnitySendMessage(
                "XLNNativeController",
                "callCB",
                GZTIMUnityUtil.createLuaCallBackJsonString(
                        sharedInstance().getJoinGroupFailCBName(),
                        params
                ));
    }

    // GZTIMQuitGroupDelegate
    @Override
    public void quitGroupSuccess(){
        // Quit success sends an empty argument list.
        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
        UnityPlayer.UnitySendMessage(
                "XLNNativeController",
                "callCB",
                GZTIMUnityUtil.createLuaCallBackJsonString(
                        sharedInstance().getQuitGroupSuccessCBName(),
                        params
                ));
    }

    @Override
    public void quitGroupFail(int code, String err){
        // Code tagged 1 and err tagged 2, the same failure shape as the others.
        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
        params.add(new GZTIMCallBackParam(String.valueOf(code), 1));
        params.add(new GZTIMCallBackParam(err, 2));
        UnityPlayer.UnitySendMessage(
                "XLNNativeController",
                "callCB",
                GZTIMUnityUtil.createLuaCallBackJsonString(
                        sharedInstance().getQuitGroupFailCBName(),
                        params
                ));
    }

    // GZTIMSetReadMessageDelegate
    @Override
    public void setReadMessageSuccess(){
        // Setting messages as read reports success with no arguments.
        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
        UnityPlayer.UnitySendMessage(
                "XLNNativeController",
                "callCB",
                GZTIMUnityUtil.createLuaCallBackJsonString(
                        sharedInstance().getSetReadMessageSuccessCBName(),
                        params
                ));
    }

    @Override
    public void setReadMessageFail(int code, String err){
        // Code tagged 1 and err tagged 2, in that order.
        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
        params.add(new GZTIMCallBackParam(String.valueOf(code), 1));
        params.add(new GZTIMCallBackParam(err, 2));
        UnityPlayer.UnitySendMessage(
                "XLNNativeController",
                "callCB",
                GZTIMUnityUtil.createLuaCallBackJsonString(
                        sharedInstance().getSetReadMessageFailCBName(),
                        params
                ));
    }

    // GZTIMSendMessageDelegate
    @Override
    public void sendSuccess(int messageId){
        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
        // Only the message id is forwarded to the success callback.
        params.add(new GZTIMCallBackParam(String.valueOf(messageId), 1));
        // The name is read when the send finishes, so if setSendMessageCB was called again in the
        // meantime, the newer name receives the result.
        UnityPlayer.UnitySendMessage(
                "XLNNativeController",
                "callCB",
                GZTIMUnityUtil.createLuaCallBackJsonString(
                        sharedInstance().getSendMsgSuccessCBName(),
                        params
                ));
    }

    @Override
    public void sendFail(int messageId, int code, String desc){
        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
        // The send failure carries three arguments in this order: messageId, code, then desc. Both
        // ints use the numeric tag 1.
        params.add(new GZTIMCallBackParam(String.valueOf(messageId), 1));
        params.add(new GZTIMCallBackParam(String.valueOf(code), 1));
        params.add(new GZTIMCallBackParam(desc, 2));
        // Uses the same send-fail name for every message; the Unity side tells failures apart by
        // the first argument.
        UnityPlayer.UnitySendMessage(
                "XLNNativeController",
                "callCB",
                GZTIMUnityUtil.createLuaCallBackJsonString(
                        sharedInstance().getSendMsgFailCBName(),
                        params
                ));
    }

    // GZTIMGetLocalMessageDelegate
    @Override
    public void getLocalMessageSuccess(String messages, int conversationType, String conversationReceiver){
        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
        // Order is messages, type, receiver. The type is sent as text with tag 1, like other numbers.
        params.add(new GZTIMCallBackParam(messages, 2));
        params.add(new GZTIMCallBackParam(String.valueOf(conversationType), 1));
        params.add(new GZTIMCallBackParam(conversationReceiver, 2));
        // Because the request names are shared, the echoed conversationType and
        // conversationReceiver let the Unity handler tell which conversation this batch belongs to
        // when several reads overlap.
        UnityPlayer.UnitySendMessage(
                "XLNNativeController",
                "callCB",
                GZTIMUnityUtil.createLuaCallBackJsonString(
                        sharedInstance().getGetLocalMessageSuccessCBName(),
                        params
                ));
    }

    @Override
    public void getLocalMessageFail(int code, String desc, int conversationType, String conversationReceiver){
        ArrayList<GZTIMCallBackParam> params = new ArrayList<>();
        // Code, desc, conversation type and receiver are sent in order, four arguments in all.
        params.add(new GZTIMCallBackParam(String.valueOf(code), 1));
        params.add(new GZTIMCallBackParam(desc, 2));
        params.add(new GZTIMCallBackParam(String.valueOf(conversationType), 1));
        params.add(new GZTIMCallBackParam(conversationReceiver, 2));
        // The failure also echoes the conversation, so a failed read can be matched to its request
        // even though only one fail name is stored.
        UnityPlayer.UnitySendMessage(
                "XLNNativeController",
                "callCB",
                GZTIMUnityUtil.createLuaCallBackJsonString(
                        sharedInstance().getGetLocalMessageFailCBName(),
                        params
                ));
    }
}
