/*
 * Bridges the signature request to Unity scripts. The static getSigWithAppId makes the shared
 * instance the XLNTIMUtil delegate and stores the script callback names before sending the
 * request, so they are in place whenever the reply arrives. Results go to the callCB method of the
 * Unity object XLNNativeController as a JSON string naming the stored callback. The names are
 * single shared fields, so a second request made before the first reply overwrites them, and both
 * replies then go to the newer names.
 */
package oceania.solomon.makira;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class XLNTIMUtilUnity implements XLNTIMUtilDelegate {
	private static volatile XLNTIMUtilUnity instance;
	public static XLNTIMUtilUnity sharedInstance() {
		if (instance == null) {
			synchronized (XLNTIMUtilUnity.class) {
				if (instance == null) {
					instance = new XLNTIMUtilUnity();
				}
			}
		}
		return instance;
	}

	public static void getSigWithAppId(String appId, String userId, String successCB, String failCB) {
		XLNTIMUtil.sharedInstance().setDelegate(XLNTIMUtilUnity.sharedInstance());
		XLNTIMUtilUnity.sharedInstance().setSuccessCBName(successCB);
		XLNTIMUtilUnity.sharedInstance().setFailCBName(failCB);
		XLNTIMUtil.sharedInstance().getSigWithAppId(appId, userId);
	}

	public static void registerWithUrl(String url) {
		XLNTIMUtil.sharedInstance().registerWithUrl(url);
	}


	private String successCBName;
	private String failCBName;

	@Override
	public void getSigSucceedCB(String sig) {
		ArrayList<XLNCallBackParam> params = new ArrayList<XLNCallBackParam>();
		params.add(new XLNCallBackParam(sig, 2));
		UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", XLNUnityUtil.createLuaCallBackJsonString(XLNTIMUtilUnity.sharedInstance().getSuccessCBName(), params));
	}

	@Override
	public void getSigErrorCB(int statusCode) {
		ArrayList<XLNCallBackParam> params = new ArrayList<XLNCallBackParam>();
		params.add(new XLNCallBackParam(String.valueOf(statusCode), 1));
		UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", XLNUnityUtil.createLuaCallBackJsonString(XLNTIMUtilUnity.sharedInstance().getFailCBName(), params));
	}

	public String getSuccessCBName() {
		return successCBName;
	}

	public void setSuccessCBName(String successCBName) {
		this.successCBName = successCBName;
	}

	public String getFailCBName() {
		return failCBName;
	}

	public void setFailCBName(String failCBName) {
		this.failCBName = failCBName;
	}
}
