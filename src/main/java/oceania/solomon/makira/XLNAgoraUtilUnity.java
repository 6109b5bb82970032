/*
 * Connects Unity to XLNAgoraUtil. A static call stores the success and failure callback names,
 * registers this singleton as the delegate, and starts the token request. The reply is then sent
 * to the "callCB" method of the "XLNNativeController" object under the matching name. The names
 * are shared state, so a second request replaces the names used for a reply still pending.
 */
package oceania.solomon.makira;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class XLNAgoraUtilUnity implements XLNAgoraUtilDelegate {

	private volatile static XLNAgoraUtilUnity instance;
	
	private String successCBName;
	private String failCBName;

	public static XLNAgoraUtilUnity sharedInstance() {
		if (null == instance) {

			synchronized (XLNAgoraUtilUnity.class) {
				if (null == instance) {
					instance = new XLNAgoraUtilUnity();
				}
			}
		}
		return instance;
	}
	
	/**
	 * The names must be stored before the request starts, because the delegate methods read them
	 * when the reply arrives.
	 */
	public static void getChannelTokenWithChannelName(String channelName, String userID,
            int role, String successCBName, String failCBName) {
        sharedInstance().setSuccessCBName(successCBName);
        sharedInstance().setFailCBName(failCBName);
        // Setting the delegate on every call makes this bridge the receiver even if other code set
        // a different delegate earlier.
        XLNAgoraUtil.sharedInstance().setDelegate(sharedInstance());
        XLNAgoraUtil.sharedInstance().getChannelTokenWithChannelName(channelName, userID, role);
    }
	
	public static void initWithAppId(String appId, String url) {
	    XLNAgoraUtil.sharedInstance().initWithAppId(appId, url);
	}

    @Override
    public void onGetChannelToken(String channelToken) {
        ArrayList<XLNCallBackParam> callBackList = new ArrayList<XLNCallBackParam>();
        callBackList.add(new XLNCallBackParam(channelToken, 2));
        
        String callBackStr = XLNUnityUtil.createLuaCallBackJsonString(
                XLNAgoraUtilUnity.sharedInstance().getSuccessCBName(), callBackList);
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", callBackStr);
    }

    @Override
    public void onGetChannelTokenError(int httpStatus) {
        ArrayList<XLNCallBackParam> callBackList = new ArrayList<XLNCallBackParam>();
        // The status is sent as its decimal text, for example 404 becomes "404", with type code 1
        // rather than the code 2 used for the token.
        callBackList.add(new XLNCallBackParam(String.valueOf(httpStatus), 1));
        
        String callBackStr = XLNUnityUtil.createLuaCallBackJsonString(
                XLNAgoraUtilUnity.sharedInstance().getFailCBName(), callBackList);
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", callBackStr);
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
