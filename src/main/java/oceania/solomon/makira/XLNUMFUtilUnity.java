/*
 * Bridges XLNUMFUtil to Unity. The static entry points register the shared instance of this class
 * as the util's delegate and pass a null Activity, so the one registered with XLNUnityAndroidLib
 * is used. Each delegate event is sent as a JSON string to the "callCB" method of the
 * "XLNNativeController" object, carrying the callback name stored by setCallBack. setCallBack
 * should run before any open call, since the names start out null.
 */
package oceania.solomon.makira;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class XLNUMFUtilUnity implements XLNUMFUtil.XLNUMFUtilDelegate{

    /**
     * Callback names handed back to Unity, one per delegate event; each event sends only its own
     * name.
     */
    private String umfViewOpenSuccessCBName;
    private String umfViewOpenFailCBName;
    private String umfViewClosedByUserCBName;
    private String umfBrowserOpenSuccessCBName;
    private String umfBrowserOpenFailCBName;

    private volatile static XLNUMFUtilUnity instance = null;

    public static XLNUMFUtilUnity sharedInstance() {
        if (instance == null) {
            synchronized (XLNUMFUtilUnity.class) {
                if (instance == null) {
                    instance = new XLNUMFUtilUnity();
                }
            }
        }
        return instance;
    }

    public static void openUMFView(String cpOrderId, String fee, String goodsInfo) {
        // Setting the delegate on every call keeps events routed here even if other code changed
        // the util's delegate in between.
        XLNUMFUtil.sharedInstance().setDelegate(XLNUMFUtilUnity.sharedInstance());
        XLNUMFUtil.sharedInstance().openUMFView(cpOrderId, fee, goodsInfo, null);
    }

    public static void closeUMFView() {
        XLNUMFUtil.sharedInstance().setDelegate(XLNUMFUtilUnity.sharedInstance());
        // This path reports no umfViewClosedByUser; only the close button and a return to the back
        // URL do.
        XLNUMFUtil.sharedInstance().closeUMFView();
    }

    public static void openUMFBrowser(String cpOrderId, String fee, String goodsInfo) {
        XLNUMFUtil.sharedInstance().setDelegate(XLNUMFUtilUnity.sharedInstance());
        XLNUMFUtil.sharedInstance().openUMFBrowser(cpOrderId, fee, goodsInfo, null);
    }

    /**
     * Stores all five names at once; a name left null is dropped from the JSON, because
     * JSONObject.put with a null value removes the key.
     */
    public static void setCallBack(String umfViewOpenSuccessCBName, String umfViewOpenFailCBName, String umfViewClosedByUserCBName,
                            String umfBrowserOpenSuccessCBName, String umfBrowserOpenFailCBName) {
        XLNUMFUtilUnity.sharedInstance().umfViewOpenSuccessCBName = umfViewOpenSuccessCBName;
        XLNUMFUtilUnity.sharedInstance().umfViewOpenFailCBName = umfViewOpenFailCBName;
        XLNUMFUtilUnity.sharedInstance().umfViewClosedByUserCBName = umfViewClosedByUserCBName;
        XLNUMFUtilUnity.sharedInstance().umfBrowserOpenSuccessCBName = umfBrowserOpenSuccessCBName;
        XLNUMFUtilUnity.sharedInstance().umfBrowserOpenFailCBName = umfBrowserOpenFailCBName;
    }

    @Override
    public void umfViewOpenSuccess() {
        ArrayList<XLNCallBackParam> params = new ArrayList<>();
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", XLNUnityUtil.createLuaCallBackJsonString(XLNUMFUtilUnity.sharedInstance().umfViewOpenSuccessCBName, params));
    }

    @Override
    public void umfViewOpenFail(int errCode) {
        ArrayList<XLNCallBackParam> params = new ArrayList<>();
        // The error code goes as its decimal string with type 1; the success and closed events
        // carry no parameters.
        params.add(new XLNCallBackParam(String.valueOf(errCode), 1));
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", XLNUnityUtil.createLuaCallBackJsonString(XLNUMFUtilUnity.sharedInstance().umfViewOpenFailCBName, params));
    }

    @Override
    public void umfViewClosedByUser() {
        ArrayList<XLNCallBackParam> params = new ArrayList<>();
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", XLNUnityUtil.createLuaCallBackJsonString(XLNUMFUtilUnity.sharedInstance().umfViewClosedByUserCBName, params));
    }

    @Override
    public void umfBrowserOpenSuccess() {
        ArrayList<XLNCallBackParam> params = new ArrayList<>();
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", XLNUnityUtil.createLuaCallBackJsonString(XLNUMFUtilUnity.sharedInstance().umfBrowserOpenSuccessCBName, params));
    }

    @Override
    public void umfBrowserOpenFail(int errCode) {
        ArrayList<XLNCallBackParam> params = new ArrayList<>();
        params.add(new XLNCallBackParam(String.valueOf(errCode), 1));
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", XLNUnityUtil.createLuaCallBackJsonString(XLNUMFUtilUnity.sharedInstance().umfBrowserOpenFailCBName, params));
    }
}
