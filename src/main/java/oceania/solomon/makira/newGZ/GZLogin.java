/*
 * Gives the app one process-wide entry point for signing in, binding accounts and registering,
 * across several third-party platforms and the in-house phone and username accounts. Most public
 * methods hand their arguments and a GZLoginCallBack straight to the matching platform singleton,
 * which reports back through loginSucceedCB or loginErrorCB; this class makes no network call
 * itself. It also holds shared settings, namely endpoint URLs, app ids, client type and Line
 * channel id, which the platform classes can read through the getters. The saved session lives in
 * XLNUtil's info dictionary: getToken reads the token from it and logout deletes it. For platforms
 * that start an Activity, the host forwards its onActivityResult through the matching
 * on...ActivityResult method.
 */
package oceania.solomon.makira.newGZ;

import android.content.Intent;
import android.support.annotation.Nullable;

import oceania.solomon.makira.XLNUtil;
import oceania.solomon.makira.newGZ.thirdparty.GZCNChat;
import oceania.solomon.makira.newGZ.thirdparty.GZDuoLiao;
import oceania.solomon.makira.newGZ.thirdparty.GZFacebook;
import oceania.solomon.makira.newGZ.thirdparty.GZGuest;
import oceania.solomon.makira.newGZ.thirdparty.GZLine;
import oceania.solomon.makira.newGZ.thirdparty.GZMostOne;
import oceania.solomon.makira.newGZ.thirdparty.GZPhone;
import oceania.solomon.makira.newGZ.thirdparty.GZUserName;
import oceania.solomon.makira.newGZ.thirdparty.GZWechat;
import oceania.solomon.makira.newGZ.thirdparty.GZYuni;

import org.json.JSONException;
import org.json.JSONObject;

public class GZLogin {
    /**
     * Codes for the sign-in route: -1 for none and 1 to 6 for each method; curLoginType below
     * starts at the none code.
     */
    private static final int GZ_LOGIN_TYPE_NONE = -1;//未登录
    private static final int GZ_LOGIN_TYPE_WECHAT = 1;//微信
    private static final int GZ_LOGIN_TYPE_LINE = 2;//line 登录
    private static final int GZ_LOGIN_TYPE_PHONE = 3;//手机号登录
    private static final int GZ_LOGIN_TYPE_FACEBOOK = 4;//Facebook登录
    private static final int GZ_LOGIN_TYPE_GUEST = 5;//游客登录
    private static final int GZ_LOGIN_TYPE_USERNAME = 6;//用户名密码登录
    /**
     * Built-in defaults for the login, binding, phone code and register endpoints; the matching
     * setters replace them on the shared instance.
     */
    private static final String GZ_LOGIN_URL = "http://192.168.9.18:8800/user_center/service/login.php";
    private static final String GZ_BINDING_URL = "http://192.168.9.18:8800/user_center/service/bind_other_account.php";
    private static final String GZ_PHONE_VERIFY_CODE_URL = "http://192.168.9.18:8800/user_center/service/send_login_phone_code.php";
    private static final String GZ_REGISTER_URL = "http://192.168.9.18:5204/user_center/service/register.php";
    /**
     * Volatile so the double-checked locking in sharedInstance cannot hand another thread a
     * reference to a partly built object.
     */
    private static volatile GZLogin instance;
    private String wxAppId;
    private String loginUrl = GZ_LOGIN_URL;
    private String bindingUrl = GZ_BINDING_URL;
    private String phoneVerifyCodeUrl = GZ_PHONE_VERIFY_CODE_URL;
    /**
     * Has no default and stays null until setImgVerifyUrl is called.
     */
    private String imgVerifyUrl;
    /**
     * Stays "-" until setClinetType gives a real value.
     */
    private String clientType = "-";
    private String appId;
    private String lineChannelId;
    private String registerUrl = GZ_REGISTER_URL;
    /**
     * Starts at the none code.
     */
    private int curLoginType = GZ_LOGIN_TYPE_NONE;

    /**
     * Checks once without a lock for speed, then again under the class lock so that two threads
     * racing on the first call still create only one instance.
     */
    public static GZLogin sharedInstance() {
        if (instance == null) {
            synchronized (GZLogin.class) {
                if (instance == null) {
                    instance = new GZLogin();
                }
            }
        }
        return instance;
    }

    /**
     * Private so sharedInstance is the only way to get an object, keeping every setting in one
     * shared place.
     */
    private GZLogin() {
    }

    /**
     * 获取Token
     */
    public String getToken() {
        // Reads the cached user info each time rather than keeping the token in a field, so after
        // logout deletes the dictionary this returns null straight away.
        JSONObject obj = XLNUtil.getInfoDict();
        if (obj != null) {
            try {
                if (obj.has("token")) {
                    String token = obj.getString("token");
                    // An empty token is mapped to null, so callers only need a null check to tell
                    // whether a session exists.
                    if (token == null || token.length() == 0) {
                        return null;
                    } else {
                        return token;
                    }
                }
            } catch (JSONException e) {
                // A JSON read error is logged and falls through to the final return, so callers
                // see null just as they would with no token.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 登出
     */
    public void logout() {
        //清除本地缓存
        XLNUtil.deleteInfoDict();
    }

    /**
     * 使用Line登录
     */
    public void loginLine(JSONObject obj, GZLoginCallBack callBack) {
        // Each Line method passes the caller's JSON and callback on unchanged; the result arrives
        // later through the callback, not as a return value.
        GZLine.sharedInstance().loginLine(obj, callBack);
    }

    /**
     * 使用Line Web登录
     */
    public void loginLineWeb(JSONObject obj, GZLoginCallBack callBack) {
        GZLine.sharedInstance().loginLineWeb(obj, callBack);
    }

    /**
     * 使用Line绑定
     */
    public void bindingLine(JSONObject obj, GZLoginCallBack callBack) {
        GZLine.sharedInstance().bindingLine(obj, callBack);
    }

    /**
     * 使用Line Web绑定
     */
    public void bindingLineWeb(JSONObject obj, GZLoginCallBack callBack) {
        GZLine.sharedInstance().bindingLineWeb(obj, callBack);
    }

    /**
     * 获取line的accesstoken
     */
    public void getLineAccessToken(GZLoginCallBack callBack) {
        GZLine.sharedInstance().getLineAccessToken(callBack);
    }

    /**
     * 获取line web的accesstoken
     */
    public void getLineWebAccessToken(GZLoginCallBack callBack) {
        GZLine.sharedInstance().getLineWebAccessToken(callBack);
    }


    /**
     * onActivityResult
     */
    public void onLineActivityResult(int requestCode, int responseCode,
                                     Intent data) {
        // The host Activity must call this from its own onActivityResult, otherwise GZLine never
        // receives the result of the Line screen it opened.
        GZLine.sharedInstance().onActivityResult(requestCode, responseCode, data);
    }

    /**
     * 获取手机图形验证码
     */
    public void getImageVerifyCode(String clientInfo, GZLoginCallBack callback) {
        // The client info is passed straight to GZPhone as given; GZPhone sends it to the
        // imgVerifyUrl field's address.
        GZPhone.sharedInstance().getImageVerifyCode(clientInfo, callback);
    }

    /**
     * 获取手机验证码
     */
    public void getPhoneVerifyCode(String imgVerifyCode, String phone, JSONObject obj, GZLoginCallBack callback) {
        // The image code and phone number are passed through to GZPhone unchanged.
        GZPhone.sharedInstance().getPhoneVerifyNum(phone, imgVerifyCode, obj, callback);
    }

    /**
     * 使用手机登录
     */
    public void loginPhone(String phone, String code, JSONObject obj, GZLoginCallBack callBack) {
        // The code is the one sent by getPhoneVerifyCode; both phone and code go to GZPhone
        // unchecked, so empty or null input is left to GZPhone and the server.
        GZPhone.sharedInstance().phoneLogin(phone, code, obj, callBack);
    }

    /**
     * 绑定手机号
     */
    public void bindingPhone(String phone, String code, JSONObject obj, GZLoginCallBack callBack) {
        GZPhone.sharedInstance().bindingPhone(phone, code, obj, callBack);
    }

    /**
     * 注册微信登录
     */
    public void registerWechatLogin(String appId) {
        // The id is kept here before registering, so getWxAppId returns it later; setWxAppId can
        // change the stored id without registering anything with GZWechat.
        wxAppId = appId;
        GZWechat.sharedInstance().registerWechatLogin(appId);
    }

    /**
     * 微信登录
     */
    public void loginWechat(JSONObject loginObj, GZLoginCallBack callBack) {
        GZWechat.sharedInstance().loginWechat(loginObj, callBack);
    }

    /**
     * 绑定微信
     */
    public void bindingWechat(JSONObject bindObj, GZLoginCallBack callBack) {
        GZWechat.sharedInstance().bindingWechat(bindObj, callBack);
    }

    /**
     * 获取微信授权码
     */
    public void getWechatCode(GZLoginCallBack callBack) {
        GZWechat.sharedInstance().getWechatCode(callBack);
    }

    /**
     * 注册Facebook登录
     */
    public void registerFacebookLogin() {
        // Initialises the Facebook SDK wrapper; loginFacebook and bindingFacebook go to the same
        // GZFacebook singleton.
        GZFacebook.sharedInstance().GZFaceBookInit();
    }

    /**
     * 登录Facebook
     */
    public void loginFacebook(JSONObject loginObj, GZLoginCallBack callBack) {
        GZFacebook.sharedInstance().GZFaceBookLogin(loginObj, callBack);
    }

    /**
     * 绑定
     */
    public void bindingFacebook(JSONObject bindObj, GZLoginCallBack callBack) {
        GZFacebook.sharedInstance().GZFaceBookBinding(bindObj, callBack);
    }

    /**
     * 获取Facebook 的AccessToken
     */
    public void getFacebookAccessToken(GZLoginCallBack callBack) {
        GZFacebook.sharedInstance().getFacebookAccessToken(callBack);
    }

    /**
     * onActivityResult
     */
    public void onFacebookActivityResult(int requestCode, int responseCode,
                                         Intent data) {
        // Like the Line hook, this must be called from the host Activity's onActivityResult so the
        // Facebook flow can finish.
        GZFacebook.sharedInstance().GZFacebookActivityResult(requestCode, responseCode, data);
    }

    /**
     * 游客登录
     */
    public void loginGuest(JSONObject loginObj, GZLoginCallBack callBack) {
        // Guest login takes no credentials, only the caller's JSON parameters.
        GZGuest.sharedInstance().guestLogin(loginObj, callBack);
    }

    /**
     * 获取CNChat参数
     */
    public void getCNChatAccessToken(GZLoginCallBack callBack) {
        GZCNChat.sharedInstance().getCNChatAccessToken(callBack);
    }

    /**
     * 注册MostOne
     */
    public void registerMostOneAppKey(String key) {
        // Unlike the WeChat id, the MostOne key is not stored in this class; only GZMostOne
        // receives it.
        GZMostOne.sharedInstance().registerApp(key);
    }

    /**
     * 获取MostOne code
     */
    public void getMostOneCode(String platform, GZLoginCallBack callBack) {
        // The platform string is passed on as given; which values are accepted is decided by
        // GZMostOne.
        GZMostOne.sharedInstance().getMostOneCode(platform, callBack);
    }

    /**
     * 用户名密码注册
     */
    public void registerUserName(String userName, String password, JSONObject obj, GZLoginCallBack callBack) {
        // Register, login and bind all take a plain user name and password and hand both on
        // unchanged.
        GZUserName.sharedInstance().userNameRegister(userName, password, obj, callBack);
    }

    /**
     * 用户名密码登录
     */
    public void loginUserName(String userName, String password, JSONObject obj, GZLoginCallBack callBack) {
        GZUserName.sharedInstance().userNameLogin(userName, password, obj, callBack);
    }

    /**
     * 用户名密码绑定
     */
    public void bindingUserName(String userName, String password, JSONObject obj, GZLoginCallBack callBack) {
        GZUserName.sharedInstance().userNameBinding(userName, password, obj, callBack);
    }

    /**
     * 注册Yuni
     */
    public void registerYuniWithAppid(String appid, String appsecret) {
        // Id and secret go only to GZYuni; no field here keeps them.
        GZYuni.sharedInstance().registerAppWithAppid(appid, appsecret);
    }

    public void getYuniToken(GZLoginCallBack callBack) {
        GZYuni.sharedInstance().loginYuni(callBack);
    }

    /**
     * 注册多聊平台
     */
    public void registerDuoLiaoWithAppID(String appID) {
        // The DuoLiao app id is likewise not kept here.
        GZDuoLiao.sharedInstance().registerDuoLiaoWithAppID(appID);
    }

    public void getDuoLiaoOpenId(GZLoginCallBack callBack) {
        GZDuoLiao.sharedInstance().getDuoLiaoOpenId(callBack);
    }

    /**
     * onActivityResult
     */
    public void onDuoLiaoActivityResult(int requestCode, int responseCode,
                                        @Nullable Intent data) {
        // The Intent may be null, as the annotation says, and it is passed on as is.
        GZDuoLiao.sharedInstance().onDuoLiaoActivityResult(requestCode, responseCode, data);
    }

    /**
     * Holds the Line channel id only when the host sets it; it is null until then.
     */
    public String getLineChannelId() {
        return lineChannelId;
    }

    public void setLineChannelId(String lineChannelId) {
        this.lineChannelId = lineChannelId;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getBindingUrl() {
        return bindingUrl;
    }

    /**
     * Null until setImgVerifyUrl has run, since no default is assigned.
     */
    public String getImgVerifyUrl() {
        return imgVerifyUrl;
    }

    public void setImgVerifyUrl(String imgVerifyUrl) {
        this.imgVerifyUrl = imgVerifyUrl;
    }

    public void setBindingUrl(String bindingUrl) {
        this.bindingUrl = bindingUrl;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    public void setRegisterUrl(String registerUrl) {
        this.registerUrl = registerUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPhoneVerifyCodeUrl() {
        return phoneVerifyCodeUrl;
    }

    public void setPhoneVerifyCodeUrl(String phoneVerifyCodeUrl) {
        this.phoneVerifyCodeUrl = phoneVerifyCodeUrl;
    }

    /**
     * Returns "-" until setClinetType has been called.
     */
    public String getClinetType() {
        return clientType;
    }

    public void setClinetType(String clientType) {
        this.clientType = clientType;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    /**
     * Implemented by the caller of each login, binding or token method: a success hands back the
     * result string, and a failure hands back an error code and message.
     */
    public interface GZLoginCallBack {

        public void loginSucceedCB(String result);

        public void loginErrorCB(int errorCode, String errorMsg);

    }


}
