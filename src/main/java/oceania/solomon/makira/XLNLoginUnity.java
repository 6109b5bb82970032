/*
 * Connects the login API to Unity. Static entry points make this singleton XLNLogin's delegate and
 * start a login or binding, and each result is sent to the Unity object "XLNNativeController" via
 * "callCB". The message is a JSON string that XLNUnityUtil builds from a stored lua callback name
 * and a list of tagged parameters. The names come from setCallBackName and setBindingCallBackName
 * and stay null until set; one set of names serves all login types.
 */
package oceania.solomon.makira;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class XLNLoginUnity implements XLNLoginDelegate{


    //单例
    private static XLNLoginUnity instance = null;

    /**
     * Creates the instance on first call with no locking; the callbacks look it up here to read
     * the stored names.
     */
    public static XLNLoginUnity shareInstance() {
        if (instance == null) {
            instance = new XLNLoginUnity();

        }
        return instance;
    }


    //getToken
    public static String getToken()
    {
        return XLNLogin.sharedInstance().getToken();
    }

    //退出登录
    public static void logout()
    {
        XLNLogin.sharedInstance().logout();
    }

    //Guest登陆
    public static void logInGuest()
    {
        // Setting the delegate first routes this login's result here, replacing any delegate
        // another caller set on XLNLogin.
        XLNLogin.sharedInstance().setDelegate(XLNLoginUnity.shareInstance());
        XLNLogin.sharedInstance().logInGuest();
    }

    //微信登陆
    public static void logInWechat()
    {
        XLNLogin.sharedInstance().setDelegate(XLNLoginUnity.shareInstance());
        XLNLogin.sharedInstance().logInWechat();
    }

    //FaceBook登陆
    public static void logInFacebook()
    {
        XLNLogin.sharedInstance().setDelegate(XLNLoginUnity.shareInstance());
        XLNLogin.sharedInstance().logInFacebook();
    }

    //binding
    public static void bindingFacebook()
    {
        XLNLogin.sharedInstance().setDelegate(XLNLoginUnity.shareInstance());
        XLNLogin.sharedInstance().bindingFacebook();
    }

    /**
     * 设置未来通知lua的callBack函数名字
     */
    public static void setCallBackName(String successCBName, String errorCBName)
    {
        // One pair of names serves every login type; the login type argument is what lets the lua
        // side tell them apart.
        XLNLoginUnity.shareInstance().setLoginSuccessCBName(successCBName);
        XLNLoginUnity.shareInstance().setLoginFailCBName(errorCBName);
    }

    //lua回调函数名称
    private String loginSuccessCBName;
    private String loginFailCBName;

    private String bindingSuccessCBName;
    private String bindingFailCBName;

    public static void setBindingCallBackName(String successCBName, String errorCBName)
    {
        XLNLoginUnity.shareInstance().setBindingSuccessCBName(successCBName);
        XLNLoginUnity.shareInstance().setBindingFailCBName(errorCBName);
    }

    //设置channelID
    public static void setChannelId(String channelId)
    {
        // Stored on XLNLogin, which sends it with each guest login request.
        XLNLogin.sharedInstance().setChannelId(channelId);
    }

    @Override
    public void loginSucceedCB(String strInfo, int loginType) {
        ArrayList<XLNCallBackParam> arrParams = new ArrayList<XLNCallBackParam>();
        // Text is tagged 2 and numbers 1 throughout these files: the info string goes first, then
        // the login type.
        arrParams.add(new XLNCallBackParam(strInfo, 2));
        arrParams.add(new XLNCallBackParam(String.valueOf(loginType), 1));

        //调用带参数的lua回调函数
        UnityPlayer.UnitySendMessage("XLNNativeController","callCB", XLNUnityUtil.createLuaCallBackJsonString(XLNLoginUnity.shareInstance().getLoginSuccessCBName(),arrParams));
    }

    @Override
    public void loginErrorCB(int errorCode, int loginType) {
        ArrayList<XLNCallBackParam> arrParams = new ArrayList<XLNCallBackParam>();
        // Error callbacks send two numeric values, error code then login type.
        arrParams.add(new XLNCallBackParam(String.valueOf(errorCode), 1));
        arrParams.add(new XLNCallBackParam(String.valueOf(loginType), 1));
        //调用带参数的lua回调函数
        UnityPlayer.UnitySendMessage("XLNNativeController","callCB", XLNUnityUtil.createLuaCallBackJsonString(XLNLoginUnity.shareInstance().getLoginFailCBName(),arrParams));
    }

    @Override
    public void bindingSucceedCB(int loginType) {
        ArrayList<XLNCallBackParam> arrParams = new ArrayList<XLNCallBackParam>();
        // Binding success carries only the login type, so the lua callback gets one argument.
        arrParams.add(new XLNCallBackParam(String.valueOf(loginType), 1));
        //调用带参数的lua回调函数
        UnityPlayer.UnitySendMessage("XLNNativeController","callCB", XLNUnityUtil.createLuaCallBackJsonString(XLNLoginUnity.shareInstance().getBindingSuccessCBName(),arrParams));
    }

    @Override
    public void bindingFailCB(int errorCode, int loginType) {
        ArrayList<XLNCallBackParam> arrParams = new ArrayList<XLNCallBackParam>();
        arrParams.add(new XLNCallBackParam(String.valueOf(errorCode), 1));
        arrParams.add(new XLNCallBackParam(String.valueOf(loginType), 1));
        //调用带参数的lua回调函数
        UnityPlayer.UnitySendMessage("XLNNativeController","callCB", XLNUnityUtil.createLuaCallBackJsonString(XLNLoginUnity.shareInstance().getBindingFailCBName(),arrParams));
    }


    public String getLoginSuccessCBName() {
        return loginSuccessCBName;
    }

    public void setLoginSuccessCBName(String loginSuccessCBName) {
        this.loginSuccessCBName = loginSuccessCBName;
    }

    public String getLoginFailCBName() {
        return loginFailCBName;
    }

    public void setLoginFailCBName(String loginFailCBName) {
        this.loginFailCBName = loginFailCBName;
    }

    public String getBindingSuccessCBName() {
        return bindingSuccessCBName;
    }

    public void setBindingSuccessCBName(String bindingSuccessCBName) {
        this.bindingSuccessCBName = bindingSuccessCBName;
    }

    public String getBindingFailCBName() {
        return bindingFailCBName;
    }

    public void setBindingFailCBName(String bindingFailCBName) {
        this.bindingFailCBName = bindingFailCBName;
    }
}
