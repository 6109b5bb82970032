/*
 * Routes guest, WeChat, Facebook and user-name login, plus Facebook binding, and reports each
 * result to one XLNLoginDelegate, tagged with a login type constant. Guest login runs here: it
 * posts the saved device UUID, fixed client and device types and the channel id to the guest URL,
 * then saves the returned token in the info dict that getToken reads. The other providers answer
 * through the provider delegate interfaces this singleton implements. The WeChat and Facebook
 * register methods install it as their delegate, and user-name login does so when it is called.
 * The delegate is one shared field, so whoever called setDelegate last receives every result.
 */
package oceania.solomon.makira;

import android.content.Intent;

import oceania.solomon.makira.connection.XLNConnection;
import oceania.solomon.makira.connection.XLNConnectionDelegate;
import oceania.solomon.makira.login.XLNFacebook;
import oceania.solomon.makira.login.XLNFacebookLoginDelegate;
import oceania.solomon.makira.login.XLNWeChat;
import oceania.solomon.makira.login.XLNWeChatLoginDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class XLNLogin implements XLNWeChatLoginDelegate,XLNFacebookLoginDelegate,XLNUserNameDelegate {

    //单例
    private static volatile XLNLogin instance = null;
    /**
     * Results are forwarded only while this is non-null; every callback checks it and drops the
     * result otherwise.
     */
    private XLNLoginDelegate delegate;

    //渠道ID
    private String channelId = "";

    /**
     * Double-checked locking: the outer test keeps later calls lock-free, the inner one stops two
     * threads that both saw null from each building an instance, and volatile makes the fully
     * built object visible to other threads.
     */
    public static XLNLogin sharedInstance() {
        if (instance == null) {
            synchronized (XLNLogin.class) {
                if (instance == null)
                    instance = new XLNLogin();
            }

        }
        return instance;
    }






    //token
    public String getToken()
    {
        // Returns the token only when the info dict exists, contains "Token" and the value is
        // non-empty; a missing dict, key or value, or a JSON error that is just printed, all end
        // at the null return.
        JSONObject infoDict = XLNUtil.getInfoDict();
        if(infoDict != null)
        {
            try {
                if(infoDict.has("Token"))
                {
                    String token = infoDict.getString("Token");
                    if(token != null && token.length() != 0)
                    {
                        return token;
                    }
                }
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * 登出，同时移除保存在本机里面的私密信息
     */
    public void logout()
    {
        // Deletes the stored info dict, which holds the token getToken reads, before signing out
        // of Facebook; no WeChat or user-name call is made.
        XLNUtil.deleteInfoDict();
        XLNFacebook.sharedInstance().faceBookLogout();
    }



    //---------------------------------- wechat ------------------------------

    /**
     * 注册SDK
     * @param appId app id
     * @param gameId 游戏ID
     * @param loginUrl 登录的url
     * @param bindingUrl 绑定的url
     */
    public void registerWechatSDKWithAppId(String appId, int gameId, String loginUrl, String bindingUrl)
    {
        // Besides starting the SDK, this makes the singleton WeChat's login delegate; WeChat
        // results reach getWechatUserInfo and weChatLoginErrorInfo only after it has run.
        XLNWeChat.sharedInstance().initWeChatSDKWithAppId(appId, loginUrl, bindingUrl, gameId);
        XLNWeChat.sharedInstance().setLoginDelegate(this);
    }


    //---------------------------------- wechat ------------------------------


    //---------------------------------- facebook ------------------------------

    /**
     * 注册Facebook
     * @param loginUrl 登录的url
     * @param bindingUrl 绑定的url
     */
    public void registerFacebookSDKWithURL(String loginUrl, String bindingUrl)
    {
        // Likewise installs this object as Facebook's delegate, through which login and binding
        // results from XLNFacebook come back.
        XLNFacebook.sharedInstance().initFaceBook(loginUrl, bindingUrl);
        XLNFacebook.sharedInstance().setLoginDelegate(this);
    }

    public void onFacebookActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Nothing else in this class passes Activity results to XLNFacebook, so the host Activity
        // has to call this from its own onActivityResult.
        XLNFacebook.sharedInstance().onFacebookActivityResult(requestCode, resultCode, data);
    }

    //---------------------------------- facebook ------------------------------


    //---------------------------------- guest ------------------------------

    private String guestUrl = "";
    /**
     * 注册Guest
     * @param url guest的url
     */
    public void registerGuestWithURL(String url)
    {
        // Only stored; logInGuest reads it through getGuestUrl, and if this is never called the
        // default empty string goes to the connection unchanged.
        this.guestUrl = url;
    }

    //---------------------------------- guest ------------------------------


    //---------------------------------- username ------------------------------

    public void registerUserNameWithURL(String url)
    {
        // Unlike the WeChat and Facebook register methods, this does not set a delegate;
        // logInUserName does that.
        XLNUserName.sharedInstance().registerWithUrl(url);
    }

    //---------------------------------- username ------------------------------


    public void logInGuest()
    {

        String urlStr = this.getGuestUrl();

        // If a put throws, the exception is only printed and the keys already added are still
        // sent.
        JSONObject joParams = new JSONObject();
        try {
            joParams.put("UUID", XLNDevice.getSavedUUID());
            joParams.put("ClientType", 0);
            joParams.put("DeviceType", 1);
            joParams.put("ChannelID", XLNLogin.sharedInstance().getChannelId());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        String strParams = joParams.toString();
        XLNConnection conn = new XLNConnection();
        conn.connectionWithUrl(urlStr, strParams, null, new XLNConnectionDelegate() {
            @Override
            public void onConnectionOver(JSONObject returnData) throws JSONException {

                // Success needs a "Token" field; a new one-key object holding just that token is
                // saved, while the delegate receives the whole reply as a string.
                if(returnData.has("Token") && returnData.getString("Token") != null) {
                    JSONObject jo = new JSONObject();
                    jo.put("Token", returnData.getString("Token"));
                    XLNUtil.saveInfoDict(jo);

                    if (XLNLogin.this.delegate != null) {
                        XLNLogin.this.delegate.loginSucceedCB(returnData.toString(), XLN_LOGIN_TYPE_GUEST);
                    }
                }
                else
                {
                    if (XLNLogin.this.delegate != null) {
                        // A reply without "Token" is reported with the fixed code 50001.
                        XLNLogin.this.delegate.loginErrorCB(XLNConfig.XLN_SERVER_REQUEST_FAIL, XLN_LOGIN_TYPE_GUEST);
                    }
                }


            }

            @Override
            public void onConnectionOverError(int errorCode) {
                if (XLNLogin.this.delegate != null) {
                    // Connection failures keep their own error code, tagged as a guest login.
                    XLNLogin.this.delegate.loginErrorCB(errorCode, XLN_LOGIN_TYPE_GUEST);
                }
            }
        });

    }



    //用户名登录
    public void logInUserName(String userName, String password)
    {
        // Starts the login, then makes this object XLNUserName's delegate so the result reaches
        // userNameLoginSuccess or userNameLoginError.
        XLNUserName.sharedInstance().loginWithUserName(userName, password);
        XLNUserName.sharedInstance().setDelegate(this);
    }

    //---------------------------------- facebook ------------------------------
    public void logInFacebook()
    {
        XLNFacebook.sharedInstance().faceBookLogin(0);
    }

    public void bindingFacebook()
    {
        // The outcome comes back through bindingFacebookSuccess or bindingFacebookFail, reported
        // with the Facebook login type.
        XLNFacebook.sharedInstance().faceBookBinding();
    }

    //---------------------------------- facebook ------------------------------


    //---------------------------------- wechat ------------------------------

    public void logInWechat()
    {
        XLNWeChat.sharedInstance().loginWeChat(0);
    }

    /**
     * This and the provider callbacks below pass the payload or error code on unchanged, adding
     * only the matching login type.
     */
    @Override
    public void getWechatUserInfo(String info)
    {
        if (XLNLogin.this.delegate != null) {
            XLNLogin.this.delegate.loginSucceedCB(info, XLN_LOGIN_TYPE_WECHAT);
        }
    }

    @Override
    public void weChatLoginErrorInfo(int errorCode)
    {
        if (XLNLogin.this.delegate != null) {
            XLNLogin.this.delegate.loginErrorCB(errorCode, XLN_LOGIN_TYPE_WECHAT);
        }
    }

    //---------------------------------- wechat ------------------------------


    @Override
    public void getFaceBookUserAndFriendInfo(String info)
    {
        if (XLNLogin.this.delegate != null) {
            XLNLogin.this.delegate.loginSucceedCB(info, XLN_LOGIN_TYPE_FACEBOOK);
        }
    }

    @Override
    public void faceBookLoginErrorInfo(int errorCode)
    {
        if (XLNLogin.this.delegate != null) {
            XLNLogin.this.delegate.loginErrorCB(errorCode, XLN_LOGIN_TYPE_FACEBOOK);
        }
    }

    @Override
    public void bindingFacebookSuccess() {
        if (XLNLogin.this.delegate != null) {
            XLNLogin.this.delegate.bindingSucceedCB(XLNLogin.XLN_LOGIN_TYPE_FACEBOOK);
        }
    }

    @Override
    public void bindingFacebookFail(int errorCode) {
        if (XLNLogin.this.delegate != null) {
            XLNLogin.this.delegate.bindingFailCB(errorCode, XLNLogin.XLN_LOGIN_TYPE_FACEBOOK);
        }
    }


    public XLNLoginDelegate getDelegate() {
        return delegate;
    }

    /**
     * Replaces any earlier delegate; XLNLoginUnity calls this before each login it starts.
     */
    public void setDelegate(XLNLoginDelegate delegate) {
        this.delegate = delegate;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * logInGuest reads this at request time, so a change applies from the next guest login.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getGuestUrl() {
        return guestUrl;
    }

    public void setGuestUrl(String guestUrl) {
        this.guestUrl = guestUrl;
    }




    /**
     * Login types sent with every callback.
     */
    public static final int XLN_LOGIN_TYPE_GUEST = 0;
    public static final int XLN_LOGIN_TYPE_WECHAT = 1;
    public static final int XLN_LOGIN_TYPE_FACEBOOK = 2;
    public static final int XLN_LOGIN_TYPE_USERNAME = 3;



    @Override
    public void userNameLoginSuccess(String info)
    {
        if (XLNLogin.this.delegate != null) {
            XLNLogin.this.delegate.loginSucceedCB(info, XLN_LOGIN_TYPE_USERNAME);
        }
    }

    @Override
    public void userNameLoginError(int errorCode)
    {
        if (XLNLogin.this.delegate != null) {
            XLNLogin.this.delegate.loginErrorCB(errorCode, XLN_LOGIN_TYPE_USERNAME);
        }
    }
}
