/*
 * Bridges XLNLocation to Unity. getCurrentLocation stores a callback name, makes the shared
 * instance the location delegate and starts a request. Each result is sent to the Unity object
 * "XLNNativeController" through its callCB method as a JSON string built by XLNUnityUtil.
 */
package oceania.solomon.makira;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class XLNLocationUnity implements XLNLocationDelegate {

    private String callBackName = null;

    public String getCallBackName() {
        return callBackName;
    }

    public void setCallBackName(String callBackName) {
        this.callBackName = callBackName;
    }

    private static XLNLocationUnity instance = null;
    /**
     * Lazy singleton created without locking, unlike the double-checked version in XLNLocation.
     */
    public static XLNLocationUnity shareInstance() {
        if (instance == null) {
            instance = new XLNLocationUnity();
        }
        return instance;
    }

    public static void getCurrentLocation(String callBack) {
        shareInstance().setCallBackName(callBack);
        XLNLocation.sharedInstance().setDelegate(shareInstance());
        XLNLocation.sharedInstance().getCurrentLocation();
    }

    @Override
    public void didGetLocationInfo(double lon, double lat, int errorCode) {
        ArrayList<XLNCallBackParam> cbParams = new ArrayList<XLNCallBackParam>();
        cbParams.add(new XLNCallBackParam(String.valueOf(lon), 1));
        cbParams.add(new XLNCallBackParam(String.valueOf(lat), 1));
        cbParams.add(new XLNCallBackParam(String.valueOf(errorCode), 1));

        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB",XLNUnityUtil.createLuaCallBackJsonString(shareInstance().getCallBackName(),cbParams));
    }
}
