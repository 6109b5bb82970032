/*
 * Bridges Unity scripts to XLNAudioUtil for voice recording, playback, upload and download. Each
 * static entry point makes the one shared instance the delegate of XLNAudioUtil, stores the script
 * callback names it was given, and then forwards the call. When XLNAudioUtil reports back through
 * a delegate method, that method puts the values into a list of XLNCallBackParam and builds JSON
 * with XLNUnityUtil.createLuaCallBackJsonString, using the name stored at that moment. It then
 * sends the JSON to the script side with UnityPlayer.UnitySendMessage. Names are overwritten by
 * each new call, so a result always goes to the most recently given names of its kind.
 */
package oceania.solomon.makira;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class XLNAudioUtilUnity implements XLNAudioUtilDelegate {
    /**
     * Created on the first shareInstance call and then reused, so the static entry points that
     * store callback names and the delegate methods that read them work on the same object.
     */
    private static XLNAudioUtilUnity instance = null;

    /**
     * Returns the one bridge object, which XLNAudioUtil holds as its delegate after any entry
     * point that calls setDelegate.
     */
    public static XLNAudioUtilUnity shareInstance() {
        if(instance == null) {
            instance = new XLNAudioUtilUnity();
        }
        return instance;
    }

    /**
     * Each name is kept until the next call of the same kind replaces it. A second startRecord
     * before the first finishes drops the first recording, so only the second one reports, on
     * the second caller's callback.
     */
    private String voiceRecordDidFinishCBName = null;
    private String voiceRecordDidFailCBName = null;
    private String voiceRecordAutoEndCBName = null;

    /**
     * Written only by playVoice. If XLNAudioUtil reports an end or a failure after
     * stopVoicePlaying, it goes to the names from the last playVoice call.
     */
    private String voicePlayEndCBName = null;
    private String voicePlayFailCBName = null;

    /**
     * Upload and download each keep their own pair, so an upload and a download running together
     * report to separate names. Two uploads share one pair, and the second call overwrites the
     * first call's names.
     */
    private String voiceUploadOverCBName = null;
    private String voiceUploadFailCBName = null;

    private String voiceDownloadOverCBName = null;
    private String voiceDownloadFailCBName = null;

    /**
     * Registers this bridge as delegate, stores the three recording names, and only then starts
     * recording, so a result reported during startRecord already finds the new names.
     */
    public static void startRecord(String voiceRecordDidFinishCBName, String voiceRecordDidFailCBName, String voiceRecordAutoEndCBName) {
        // Set again on every call rather than once, so if another delegate was put on XLNAudioUtil
        // in between, results come back to this bridge.
        XLNAudioUtil.sharedInstance().setDelegate(XLNAudioUtilUnity.shareInstance());

        XLNAudioUtilUnity.shareInstance().setVoiceRecordDidFinishCBName(voiceRecordDidFinishCBName);
        XLNAudioUtilUnity.shareInstance().setVoiceRecordDidFailCBName(voiceRecordDidFailCBName);
        XLNAudioUtilUnity.shareInstance().setVoiceRecordAutoEndCBName(voiceRecordAutoEndCBName);

        XLNAudioUtil.sharedInstance().startRecord();
    }

    /**
     * Stores no names, so a finish or auto-end reported after the stop goes to the names given to
     * the last startRecord.
     */
    public static void stopRecord() {
        XLNAudioUtil.sharedInstance().setDelegate(XLNAudioUtilUnity.shareInstance());

        XLNAudioUtil.sharedInstance().stopRecord();
    }

    /**
     * Both playback names are stored before localId is passed on, so the end or fail callback for
     * this playback uses them.
     */
    public static void playVoice(String voicePlayEndCBName, String voicePlayFailCBName, String localId) {
        XLNAudioUtil.sharedInstance().setDelegate(XLNAudioUtilUnity.shareInstance());

        XLNAudioUtilUnity.shareInstance().setVoicePlayEndCBName(voicePlayEndCBName);
        XLNAudioUtilUnity.shareInstance().setVoicePlayFailCBName(voicePlayFailCBName);

        XLNAudioUtil.sharedInstance().playVoice(localId);
    }

    public static void stopVoicePlaying() {
        XLNAudioUtil.sharedInstance().setDelegate(XLNAudioUtilUnity.shareInstance());

        XLNAudioUtil.sharedInstance().stopVoicePlaying();
    }

    /**
     * cacheEnable is passed through untouched. On success the script gets localId and serverId, in
     * that order, through voiceUploadOver.
     */
    public static void uploadVoice(String voiceUploadOverCBName, String voiceUploadFailCBName, String localId, boolean cacheEnable) {
        XLNAudioUtil.sharedInstance().setDelegate(XLNAudioUtilUnity.shareInstance());

        XLNAudioUtilUnity.shareInstance().setVoiceUploadOverCBName(voiceUploadOverCBName);
        XLNAudioUtilUnity.shareInstance().setVoiceUploadFailCBName(voiceUploadFailCBName);

        XLNAudioUtil.sharedInstance().uploadVoice(localId, cacheEnable);
    }

    /**
     * Only serverId goes in. On success voiceDownloadOver delivers localId first and serverId
     * second.
     */
    public static void downloadVoice(String voiceDownloadOverCBName, String voiceDownloadFailCBName, String serverId) {
        XLNAudioUtil.sharedInstance().setDelegate(XLNAudioUtilUnity.shareInstance());

        XLNAudioUtilUnity.shareInstance().setVoiceDownloadOverCBName(voiceDownloadOverCBName);
        XLNAudioUtilUnity.shareInstance().setVoiceDownloadFailCBName(voiceDownloadFailCBName);

        XLNAudioUtil.sharedInstance().downloadVoice(serverId);
    }

    /**
     * Registers the delegate but stores no names, as this class has no delegate method for a cache
     * result.
     */
    public static void cleanCache() {
        XLNAudioUtil.sharedInstance().setDelegate(XLNAudioUtilUnity.shareInstance());

        XLNAudioUtil.sharedInstance().cleanCache();
    }

    /**
     * The float is forwarded with no range check here.
     */
    public static void setVolume(float volume) {
        XLNAudioUtil.sharedInstance().setDelegate(XLNAudioUtilUnity.shareInstance());

        XLNAudioUtil.sharedInstance().setVolume(volume);
    }

    /**
     * Unlike the other calls, the result comes back directly as the return value, not through
     * UnitySendMessage.
     */
    public static float getVolume() {
        XLNAudioUtil.sharedInstance().setDelegate(XLNAudioUtilUnity.shareInstance());

        return XLNAudioUtil.sharedInstance().getVolume();
    }

    /**
     * This call and the three setup calls below it forward alone and leave the delegate of
     * XLNAudioUtil as it is.
     */
    public static void goSetting() {
        XLNAudioUtil.sharedInstance().goSetting();
    }

    public static void initWithAppId(String appId) {
        XLNAudioUtil.sharedInstance().setAppId(appId);
    }

    /**
     * Upload and download addresses are set separately and are passed on exactly as given.
     */
    public static void setUploadUrl(String url) {
        XLNAudioUtil.sharedInstance().setUploadUrl(url);
    }

    public static void setDownloadUrl(String url) {
        XLNAudioUtil.sharedInstance().setDownloadUrl(url);
    }

    @Override
    public void voiceRecordDidFinish(String localId) {
        // The second argument of XLNCallBackParam tags the value type: local and server ids use
        // 2, and numeric error codes (sent as strings) use 1.
        ArrayList<XLNCallBackParam> paramList = new ArrayList<>();
        paramList.add(new XLNCallBackParam(localId, 2));

        // The name is read from the shared instance, which is this same object whenever the static
        // entry points set the delegate. A name that was never set is passed on as null.
        String callBackJsonString = XLNUnityUtil.createLuaCallBackJsonString(XLNAudioUtilUnity.shareInstance().getVoiceRecordDidFinishCBName(), paramList);
        // All delegate methods send to the callCB method of the XLNNativeController object, with
        // the built JSON as the single string argument. voiceRecordDidFinish and
        // voiceRecordAutoEnd send the same payload, so only the stored name tells them apart.
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", callBackJsonString);
    }

    @Override
    public void voiceRecordDidFail(int error) {
        ArrayList<XLNCallBackParam> paramList = new ArrayList<>();
        // The int code becomes its decimal text; for example, 80003 gives a parameter with the
        // value 80003 as a string and the tag 1.
        paramList.add(new XLNCallBackParam(String.valueOf(error), 1));

        String callBackJsonString = XLNUnityUtil.createLuaCallBackJsonString(XLNAudioUtilUnity.shareInstance().getVoiceRecordDidFailCBName(), paramList);
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", callBackJsonString);
    }

    @Override
    public void voiceRecordAutoEnd(String localId) {
        ArrayList<XLNCallBackParam> paramList = new ArrayList<>();
        paramList.add(new XLNCallBackParam(localId, 2));

        String callBackJsonString = XLNUnityUtil.createLuaCallBackJsonString(XLNAudioUtilUnity.shareInstance().getVoiceRecordAutoEndCBName(), paramList);
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", callBackJsonString);
    }

    @Override
    public void voicePlayEnd() {
        // The list stays empty, so the script callback receives no arguments.
        ArrayList<XLNCallBackParam> paramList = new ArrayList<>();
        String callBackJsonString = XLNUnityUtil.createLuaCallBackJsonString(XLNAudioUtilUnity.shareInstance().getVoicePlayEndCBName(), paramList);

        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", callBackJsonString);
    }

    @Override
    public void voicePlayFail(int error) {
        ArrayList<XLNCallBackParam> paramList = new ArrayList<>();
        paramList.add(new XLNCallBackParam(String.valueOf(error), 1));
        String callBackJsonString = XLNUnityUtil.createLuaCallBackJsonString(XLNAudioUtilUnity.shareInstance().getVoicePlayFailCBName(), paramList);

        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", callBackJsonString);
    }

    @Override
    public void voiceUploadOver(String localId, String serverId) {
        ArrayList<XLNCallBackParam> paramList = new ArrayList<>();
        // The order matters: the callback receives localId first and serverId second.
        paramList.add(new XLNCallBackParam(localId, 2));
        paramList.add(new XLNCallBackParam(serverId, 2));

        String callBackJsonString = XLNUnityUtil.createLuaCallBackJsonString(XLNAudioUtilUnity.shareInstance().getVoiceUploadOverCBName(), paramList);
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", callBackJsonString);
    }

    @Override
    public void voiceUploadFail(int error) {
        ArrayList<XLNCallBackParam> paramList = new ArrayList<>();
        // Upload and download failures have the same shape as recording failures, one code tagged
        // 1. Only the stored name that is chosen differs.
        paramList.add(new XLNCallBackParam(String.valueOf(error), 1));

        String callBackJsonString = XLNUnityUtil.createLuaCallBackJsonString(XLNAudioUtilUnity.shareInstance().getVoiceUploadFailCBName(), paramList);
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", callBackJsonString);
    }

    @Override
    public void voiceDownloadOver(String localId, String serverId) {
        ArrayList<XLNCallBackParam> paramList = new ArrayList<>();
        // localId comes first and serverId second, the same order as the upload callback.
        paramList.add(new XLNCallBackParam(localId, 2));
        paramList.add(new XLNCallBackParam(serverId, 2));

        String callBackJsonString = XLNUnityUtil.createLuaCallBackJsonString(XLNAudioUtilUnity.shareInstance().getVoiceDownloadOverCBName(), paramList);
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", callBackJsonString);
    }

    @Override
    public void voiceDownloadFail(int error) {
        ArrayList<XLNCallBackParam> paramList = new ArrayList<>();
        paramList.add(new XLNCallBackParam(String.valueOf(error), 1));

        // The name is read when the failure arrives, so if downloadVoice was called again since,
        // the newer call's name is used.
        String callBackJsonString = XLNUnityUtil.createLuaCallBackJsonString(XLNAudioUtilUnity.shareInstance().getVoiceDownloadFailCBName(), paramList);
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", callBackJsonString);
    }

    /**
     * The getters and setters below are plain field access on the shared instance. Static entry
     * points write through the setters, and delegate methods read through the getters.
     */
    public String getVoiceRecordDidFinishCBName() {
        return voiceRecordDidFinishCBName;
    }

    public void setVoiceRecordDidFinishCBName(String voiceRecordDidFinishCBName) {
        this.voiceRecordDidFinishCBName = voiceRecordDidFinishCBName;
    }

    public String getVoiceRecordDidFailCBName() {
        return voiceRecordDidFailCBName;
    }

    public void setVoiceRecordDidFailCBName(String voiceRecordDidFailCBName) {
        this.voiceRecordDidFailCBName = voiceRecordDidFailCBName;
    }

    public String getVoiceRecordAutoEndCBName() {
        return voiceRecordAutoEndCBName;
    }

    public void setVoiceRecordAutoEndCBName(String voiceRecordAutoEndCBName) {
        this.voiceRecordAutoEndCBName = voiceRecordAutoEndCBName;
    }

    public String getVoicePlayEndCBName() {
        return voicePlayEndCBName;
    }

    public void setVoicePlayEndCBName(String voicePlayEndCBName) {
        this.voicePlayEndCBName = voicePlayEndCBName;
    }

    public String getVoicePlayFailCBName() {
        return voicePlayFailCBName;
    }

    public void setVoicePlayFailCBName(String voicePlayFailCBName) {
        this.voicePlayFailCBName = voicePlayFailCBName;
    }

    public String getVoiceUploadOverCBName() {
        return voiceUploadOverCBName;
    }

    public void setVoiceUploadOverCBName(String voiceUploadOverCBName) {
        this.voiceUploadOverCBName = voiceUploadOverCBName;
    }

    public String getVoiceUploadFailCBName() {
        return voiceUploadFailCBName;
    }

    public void setVoiceUploadFailCBName(String voiceUploadFailCBName) {
        this.voiceUploadFailCBName = voiceUploadFailCBName;
    }

    public String getVoiceDownloadOverCBName() {
        return voiceDownloadOverCBName;
    }

    public void setVoiceDownloadOverCBName(String voiceDownloadOverCBName) {
        this.voiceDownloadOverCBName = voiceDownloadOverCBName;
    }

    public String getVoiceDownloadFailCBName() {
        return voiceDownloadFailCBName;
    }

    /**
     * No setter checks its argument, so a null or empty name is stored and later passed to
     * createLuaCallBackJsonString as it is.
     */
    public void setVoiceDownloadFailCBName(String voiceDownloadFailCBName) {
        this.voiceDownloadFailCBName = voiceDownloadFailCBName;
    }
}
