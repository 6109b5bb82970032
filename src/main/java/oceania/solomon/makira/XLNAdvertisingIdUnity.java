/*
 * Fetches the Google advertising id for the current activity and reports it to Unity by sending a
 * callback JSON string to "XLNNativeController.callCB".
 */
package oceania.solomon.makira;

import com.ixianlai.xlnutilityandroidlib.XLNAdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class XLNAdvertisingIdUnity {

	private volatile static XLNAdvertisingIdUnity instance;

	public static XLNAdvertisingIdUnity sharedInstance() {
		if (null == instance) {

			synchronized (XLNAdvertisingIdUnity.class) {
				if (null == instance) {
					instance = new XLNAdvertisingIdUnity();
				}
			}
		}
		return instance;
	}
	
	/**
	 * The callback name is captured by the anonymous callback, so each request reports under the
	 * name it was given, whenever the id arrives.
	 */
	public static void getGoogleAdId(final String googleAdIdCBName) {

		XLNAdvertisingIdClient.getGoogleAdId(XLNUnityAndroidLib.getActivity(), new XLNAdvertisingIdClient.GoogleAdIdCallBack() {
			
			@Override
			public void GoogleAdId(String googleAdId) {
				ArrayList<XLNCallBackParam> callBackList = new ArrayList<XLNCallBackParam>();
				callBackList.add(new XLNCallBackParam(googleAdId, 2));

				String callBackStr = XLNUnityUtil.createLuaCallBackJsonString(googleAdIdCBName,
						callBackList);
				UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", callBackStr);
			}
		});
	}
	
}
