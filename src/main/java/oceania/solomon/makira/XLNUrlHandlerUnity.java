/*
 * Forwards handled links from XLNUrlHandler to Unity and exposes the last link's values through
 * static getters. setCallBackName registers this class as the handler's delegate and names the
 * Unity callback. Each link is then sent to "callCB" on "XLNNativeController" as three string
 * parameters of type 2.
 */
package oceania.solomon.makira;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class XLNUrlHandlerUnity implements XLNUrlHandlerDelegate {

    private static XLNUrlHandlerUnity instance = null;

    private String cbName = null;

    public static XLNUrlHandlerUnity shareInstance() {
        if (instance == null) {
            instance = new XLNUrlHandlerUnity();
        }
        return instance;
    }

    /**
     * These read the stored last link, so Unity can fetch a link that arrived before
     * setCallBackName registered this delegate.
     */
    public static String getLastUrl() {
        return XLNUrlHandler.sharedInstance().getLastUrl();
    }

    public static String getLastPath() {
        return XLNUrlHandler.sharedInstance().getLastPath();
    }

    public static String getLastParams() {
        return XLNUrlHandler.sharedInstance().getLastParams();
    }

    public static void setCallBackName(String cbName) {
        XLNUrlHandler.sharedInstance().setDelegate(XLNUrlHandlerUnity.shareInstance());
        XLNUrlHandlerUnity.shareInstance().setCbName(cbName);
    }

    @Override
    public void handleURL(String lastUrl, String lastPath, String lastParams) {
        ArrayList<XLNCallBackParam> params = new ArrayList<>();
        params.add(new XLNCallBackParam(lastUrl, 2));
        params.add(new XLNCallBackParam(lastPath, 2));
        params.add(new XLNCallBackParam(lastParams, 2));
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", XLNUnityUtil.createLuaCallBackJsonString(XLNUrlHandlerUnity.shareInstance().getCbName(), params));
    }

    public String getCbName() {
        return cbName;
    }

    public void setCbName(String cbName) {
        this.cbName = cbName;
    }
}
