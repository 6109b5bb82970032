/*
 * Bridges payments to Unity: a static call records the names of two script callbacks, makes this
 * singleton the payment delegate and starts the payment. Results come back as a JSON message to
 * the callCB method of the XLNNativeController object, built from the stored callback name and one
 * parameter.
 */
package oceania.solomon.makira;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class XLNVietnamPayUnity implements XLNVietnamPayDelegate {
    static private volatile XLNVietnamPayUnity instance = null;
    /**
     * Overwritten by each payWithServiceProviderCode call, so results of an earlier payment still
     * pending go to the newest names.
     */
    private String paySuccessCBName;
    private String payErrorCBName;
    static public XLNVietnamPayUnity sharedInstance() {
        if (instance == null) {
            synchronized (XLNVietnamPayUnity.class) {
                if (instance == null) {
                    instance = new XLNVietnamPayUnity();
                }
            }
        }
        return instance;
    }

    public static void payWithServiceProviderCode( String serviceProviderCode, String subject, String desc, String informationKey, String successCB, String errorCB)
    {
        // The delegate and names are set before the payment starts, because
        // payWithServiceProviderCode can report an appId error immediately.
        XLNVietnamPay.sharedInstance().setDelegate(sharedInstance());
        sharedInstance().setPaySuccessCBName(successCB);
        sharedInstance().setPayErrorCBName(errorCB);
        XLNVietnamPay.sharedInstance().payWithServiceProviderCode(serviceProviderCode, subject, desc, informationKey);
    }

    @Override
    public void paySuccess(String response) {
        ArrayList<XLNCallBackParam> listParam = new ArrayList<XLNCallBackParam>();
        listParam.add( new XLNCallBackParam( response, 2) );
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", XLNUnityUtil.createLuaCallBackJsonString(sharedInstance().getPaySuccessCBName(), listParam) );
    }

    @Override
    public void payError(int errorCode) {
        ArrayList<XLNCallBackParam> listParam = new ArrayList<XLNCallBackParam>();
        // The code is sent as its decimal string, tagged 1, while a success response is tagged 2.
        listParam.add( new XLNCallBackParam( String.valueOf(errorCode), 1) );
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", XLNUnityUtil.createLuaCallBackJsonString(sharedInstance().getPayErrorCBName(), listParam) );
    }

    public String getPaySuccessCBName() {
        return paySuccessCBName;
    }

    public void setPaySuccessCBName(String paySuccessCBName) {
        this.paySuccessCBName = paySuccessCBName;
    }

    public String getPayErrorCBName() {
        return payErrorCBName;
    }

    public void setPayErrorCBName(String payErrorCBName) {
        this.payErrorCBName = payErrorCBName;
    }
}
