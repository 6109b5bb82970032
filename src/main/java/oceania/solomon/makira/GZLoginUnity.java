/*
 * Passes Unity script calls on to the GZLogin login and binding flows, plus one GZYuni call, and
 * returns each outcome to the "callCB" method of the "XLNNativeController" Unity object as JSON
 * built by XLNUnityUtil. Login, binding and phone-code flows take no callback name. Their results
 * go to names stored on the shared instance by the three setter pairs, which are read when the
 * answer arrives, so those setters must run before the requests. Token-style calls take their
 * callback name directly and report through getTokenCallBack. initLoginSDK configures GZLogin with
 * an app id and optional URLs.
 */
package oceania.solomon.makira;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import oceania.solomon.makira.newGZ.GZLogin;
import oceania.solomon.makira.newGZ.thirdparty.GZYuni;

import org.json.JSONException;
import org.json.JSONObject;

public class GZLoginUnity {
    /**
     * Login-type numbers sent to Unity as the second callback parameter. The LINE value is used
     * for both the app and web LINE flows, and USERNAME for register, login and binding by
     * account.
     */
    private static final int GZ_LOGIN_TYPE_WECHAT = 1;
    private static final int GZ_LOGIN_TYPE_LINE = 2;
    private static final int GZ_LOGIN_TYPE_PHONE = 3;
    private static final int GZ_LOGIN_TYPE_FACEBOOK = 4;
    private static final int GZ_LOGIN_TYPE_GUEST = 5;
    private static final int GZ_LOGIN_TYPE_USERNAME = 6;
    /**
     * Six stored callback names, set in pairs by setLoginCallBackName, setBindingCallBackName and
     * setPhoneVerifyCodeCallBackName. They stay null until set, and each later set replaces the
     * name for any request still pending.
     */
    private String loginSuccessCBName;
    private String loginFailCBName;
    private String bindingSuccessCBName;
    private String bindingFailCBName;
    private String phoneVerifyCodeSuccessCBName;
    private String phoneVerifyCodeFailCBName;
    /**
     * volatile so the double-checked locking in sharedInstance publishes a fully built object.
     */
    private static volatile GZLoginUnity instance;

    /**
     * Created lazily. The outer check avoids the lock once built, and the inner one stops two
     * racing threads from each creating an instance.
     */
    public static GZLoginUnity sharedInstance() {
        if (instance == null){
            synchronized(GZLoginUnity.class){
                if (instance == null) {
                    instance = new GZLoginUnity();
                }
            }
        }
        return instance;
    }

    /**
     * Runs when an instance is built, usually on the first sharedInstance call. The static login
     * methods do not touch the instance until a result arrives, so the client type is set on
     * GZLogin only once a setter, a callback or sharedInstance has created it.
     */
    public GZLoginUnity() {
        GZLogin.sharedInstance().setClinetType("CLIENT_UNITY");
    }

    public static String getToken(){
        return  GZLogin.sharedInstance().getToken();
    }
    public static void logout(){
        GZLogin.sharedInstance().logout();
    }

    /**
     * Turns the caller's client-info text into the object GZLogin expects. Null or "" gives an
     * empty object without parsing, "{\"a\":1}" gives an object with key a, and unparsable text is
     * logged under "XLNSDKError" and also gives an empty object, so a flow is never started with
     * null.
     */
    private static JSONObject createClientInfoJsonObj(String clientInfo){
        JSONObject obj = new JSONObject();
        if (clientInfo != null && clientInfo.length() > 0){
            try {
                obj = new JSONObject(clientInfo);
            }catch (JSONException xe){
                Log.e("XLNSDKError",xe.getLocalizedMessage());
                obj = new JSONObject();
            }
        }
        return obj;
    }

    /**
     * Sends two parameters in this order: the user-info string with tag 2, then the login type as
     * decimal text with tag 1.
     */
    private static void loginSuccessCallBack(String userInfoJsonString,int loginType,String callBackName){
        ArrayList<XLNCallBackParam> array = new ArrayList<XLNCallBackParam>();
        array.add(new XLNCallBackParam(userInfoJsonString,2));
        array.add(new XLNCallBackParam(String.valueOf(loginType),1));
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", XLNUnityUtil.createLuaCallBackJsonString(callBackName,array));
    }

    /**
     * Sends three parameters in order: error code, login type, then message. The two numbers are
     * sent as decimal text with tag 1, and the message with tag 2.
     */
    private static void loginFailCallBack(int errorCode,int loginType,String errorMsg,String callBackName){
        ArrayList<XLNCallBackParam> array = new ArrayList<XLNCallBackParam>();
        array.add(new XLNCallBackParam(String.valueOf(errorCode),1));
        array.add(new XLNCallBackParam(String.valueOf(loginType),1));
        array.add(new XLNCallBackParam(errorMsg,2));
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", XLNUnityUtil.createLuaCallBackJsonString(callBackName,array));
    }

    /**
     * Shared by every token-style call. A success sends the token, code 0 and "", and a failure
     * sends "", the error code and the message, so Unity always receives three parameters in the
     * same order.
     */
    private static void getTokenCallBack(String token,int errorCode,String errorMessage,String callBackName){
        ArrayList<XLNCallBackParam> array = new ArrayList<XLNCallBackParam>();
        array.add(new XLNCallBackParam(token,2));
        array.add(new XLNCallBackParam(String.valueOf(errorCode),1));
        array.add(new XLNCallBackParam(errorMessage,2));
        UnityPlayer.UnitySendMessage("XLNNativeController", "callCB", XLNUnityUtil.createLuaCallBackJsonString(callBackName,array));
    }

    /**
     * Reports through the stored login names, so setLoginCallBackName has to be called first, or
     * the stored names stay null.
     */
    public static void loginLine(String clientInfo){
        JSONObject infoObj = createClientInfoJsonObj(clientInfo);
        GZLogin.sharedInstance().loginLine(infoObj, new GZLogin.GZLoginCallBack() {
            @Override
            public void loginSucceedCB(String userInfoJsonString) {
                GZLoginUnity.loginSuccessCallBack(userInfoJsonString,GZ_LOGIN_TYPE_LINE,GZLoginUnity.sharedInstance().getLoginSuccessCBName());
            }

            @Override
            public void loginErrorCB(int errorCode, String errorMsg) {
                GZLoginUnity.loginFailCallBack(errorCode,GZ_LOGIN_TYPE_LINE,errorMsg,GZLoginUnity.sharedInstance().getLoginFailCBName());
            }
        });
    }

    /**
     * Binding flows differ from login only in using the stored binding names. The login type is
     * still LINE.
     */
    public static void bindingLine(String clientInfo){
        JSONObject infoObj = createClientInfoJsonObj(clientInfo);
        GZLogin.sharedInstance().bindingLine(infoObj, new GZLogin.GZLoginCallBack() {
            @Override
            public void loginSucceedCB(String userInfoJsonString) {
                GZLoginUnity.loginSuccessCallBack(userInfoJsonString,GZ_LOGIN_TYPE_LINE,GZLoginUnity.sharedInstance().getBindingSuccessCBName());
            }

            @Override
            public void loginErrorCB(int errorCode, String errorMsg) {
                GZLoginUnity.loginFailCallBack(errorCode,GZ_LOGIN_TYPE_LINE,errorMsg,GZLoginUnity.sharedInstance().getBindingFailCBName());
            }
        });
    }

    /**
     * Web variant of loginLine. It reports with the same LINE type and login names, so Unity
     * cannot tell the two apart from the callback.
     */
    public static void loginLineWeb(String clientInfo){
        JSONObject infoObj = createClientInfoJsonObj(clientInfo);
        GZLogin.sharedInstance().loginLineWeb(infoObj, new GZLogin.GZLoginCallBack() {
            @Override
            public void loginSucceedCB(String userInfoJsonString) {
                GZLoginUnity.loginSuccessCallBack(userInfoJsonString,GZ_LOGIN_TYPE_LINE,GZLoginUnity.sharedInstance().getLoginSuccessCBName());
            }

            @Override
            public void loginErrorCB(int errorCode, String errorMsg) {
                GZLoginUnity.loginFailCallBack(errorCode,GZ_LOGIN_TYPE_LINE,errorMsg,GZLoginUnity.sharedInstance().getLoginFailCBName());
            }
        });
    }

    /**
     * Web variant of bindingLine, reporting to the stored binding names with the LINE type.
     */
    public static void bindingLineWeb(String clientInfo){
        JSONObject infoObj = createClientInfoJsonObj(clientInfo);
        GZLogin.sharedInstance().bindingLineWeb(infoObj, new GZLogin.GZLoginCallBack() {
            @Override
            public void loginSucceedCB(String userInfoJsonString) {
                GZLoginUnity.loginSuccessCallBack(userInfoJsonString,GZ_LOGIN_TYPE_LINE,GZLoginUnity.sharedInstance().getBindingSuccessCBName());
            }

            @Override
            public void loginErrorCB(int errorCode, String errorMsg) {
                GZLoginUnity.loginFailCallBack(errorCode,GZ_LOGIN_TYPE_LINE,errorMsg,GZLoginUnity.sharedInstance().getBindingFailCBName());
            }
        });
    }

    /**
     * The callback name is captured by the delegate, so it is not affected by the stored names or
     * by later calls.
     */
    public static void getLineAccessToken(String callBackName){
        GZLogin.sharedInstance().getLineAccessToken(new GZLogin.GZLoginCallBack() {
            @Override
            public void loginSucceedCB(String token) {
                GZLoginUnity.getTokenCallBack(token,0,"",callBackName);
            }

            @Override
            public void loginErrorCB(int errorCode, String errorMsg) {
                GZLoginUnity.getTokenCallBack("",errorCode,errorMsg,callBackName);
            }
        });
    }

    public static void getLineWebAccessToken(String callBackName){
        GZLogin.sharedInstance().getLineWebAccessToken(new GZLogin.GZLoginCallBack() {
            @Override
            public void loginSucceedCB(String token) {
                GZLoginUnity.getTokenCallBack(token,0,"",callBackName);
            }

            @Override
            public void loginErrorCB(int errorCode, String errorMsg) {
                GZLoginUnity.getTokenCallBack("",errorCode,errorMsg,callBackName);
            }
        });
    }

    /**
     * Asks the user centre to send an SMS code to the number with its region prefix, with no
     * image code; the result goes to the names set by setPhoneVerifyCodeCallBackName.
     */
    public static void getPhoneVerifyCode(String phoneNumber,String regionNumber){
        // No separator is added: region "65" and number "81234567" are sent as "6581234567", so
        // any "+" must already be in regionNumber. The client info is always an empty object here.
        GZLogin.sharedInstance().getPhoneVerifyCode("", regionNumber + phoneNumber, new JSONObject(), new GZLogin.GZLoginCallBack() {
            @Override
            public void loginSucceedCB(String result) {
                // Even a success is reported through loginSuccessCallBack with the PHONE type, so
                // the result string takes the user-info slot.
                GZLoginUnity.loginSuccessCallBack(result,GZ_LOGIN_TYPE_PHONE,GZLoginUnity.sharedInstance().getPhoneVerifyCodeSuccessCBName());
            }

            @Override
            public void loginErrorCB(int errorCode, String errorMsg) {
                GZLoginUnity.loginFailCallBack(errorCode,GZ_LOGIN_TYPE_PHONE,errorMsg,GZLoginUnity.sharedInstance().getPhoneVerifyCodeFailCBName());
            }
        });
    }

    /**
     * phoneNumber is forwarded as given, unlike getPhoneVerifyCode, which prefixes the region
     * itself.
     */
    public static void loginPhone(String phoneNumber,String smsCode,String clientInfo){
        JSONObject infoObj = createClientInfoJsonObj(clientInfo);
        GZLogin.sharedInstance().loginPhone(phoneNumber, smsCode, infoObj, new GZLogin.GZLoginCallBack() {
            @Override
            public void loginSucceedCB(String userInfoJsonString) {
                GZLoginUnity.loginSuccessCallBack(userInfoJsonString,GZ_LOGIN_TYPE_PHONE,GZLoginUnity.sharedInstance().getLoginSuccessCBName());
            }

            @Override
            public void loginErrorCB(int errorCode, String errorMsg) {
                GZLoginUnity.loginFailCallBack(errorCode,GZ_LOGIN_TYPE_PHONE,errorMsg,GZLoginUnity.sharedInstance().getLoginFailCBName());
            }
        });
    }

    /**
     * Same arguments as loginPhone but answered through the stored binding names.
     */
    public static void bindingPhone(String phoneNumber,String smsCode,String clientInfo){
        JSONObject infoObj = createClientInfoJsonObj(clientInfo);
        GZLogin.sharedInstance().bindingPhone(phoneNumber, smsCode, infoObj, new GZLogin.GZLoginCallBack() {
            @Override
            public void loginSucceedCB(String userInfoJsonString) {
                GZLoginUnity.loginSuccessCallBack(userInfoJsonString,GZ_LOGIN_TYPE_PHONE,GZLoginUnity.sharedInstance().getBindingSuccessCBName());
            }

            @Override
            public void loginErrorCB(int errorCode, String errorMsg) {
                GZLoginUnity.loginFailCallBack(errorCode,GZ_LOGIN_TYPE_PHONE,errorMsg,GZLoginUnity.sharedInstance().getBindingFailCBName());
            }
        });
    }

    /**
     * Results use the WECHAT type. initLoginSDK registers the WeChat app id only when it is
     * non-empty.
     */
    public static void loginWechat(String clientInfo){
        JSONObject infoObj = createClientInfoJsonObj(clientInfo);
        GZLogin.sharedInstance().loginWechat(infoObj, new GZLogin.GZLoginCallBack() {
            @Override
            public void loginSucceedCB(String userInfoJsonString) {
                GZLoginUnity.loginSuccessCallBack(userInfoJsonString,GZ_LOGIN_TYPE_WECHAT,GZLoginUnity.sharedInstance().getLoginSuccessCBName());
            }

            @Override
            public void loginErrorCB(int errorCode, String errorMsg) {
                GZLoginUnity.loginFailCallBack(errorCode,GZ_LOGIN_TYPE_WECHAT,errorMsg,GZLoginUnity.sharedInstance().getLoginFailCBName());
            }
        });
    }

    public static void bindingWechat(String clientInfo){
        JSONObject infoObj = createClientInfoJsonObj(clientInfo);
        GZLogin.sharedInstance().bindingWechat(infoObj, new GZLogin.GZLoginCallBack() {
            @Override
            public void loginSucceedCB(String userInfoJsonString) {
                GZLoginUnity.loginSuccessCallBack(userInfoJsonString,GZ_LOGIN_TYPE_WECHAT,GZLoginUnity.sharedInstance().getBindingSuccessCBName());
            }

            @Override
            public void loginErrorCB(int errorCode, String errorMsg) {
                GZLoginUnity.loginFailCallBack(errorCode,GZ_LOGIN_TYPE_WECHAT,errorMsg,GZLoginUnity.sharedInstance().getBindingFailCBName());
            }
        });
    }

    /**
     * Token-style call: the result goes to callBackName through getTokenCallBack, not to the
     * stored login names.
     */
    public static void getWechatCode(String callBackName){
        GZLogin.sharedInstance().getWechatCode(new GZLogin.GZLoginCallBack() {
            @Override
            public void loginSucceedCB(String token) {
                GZLoginUnity.getTokenCallBack(token,0,"",callBackName);
            }

            @Override
            public void loginErrorCB(int errorCode, String errorMsg) {
                GZLoginUnity.getTokenCallBack("",errorCode,errorMsg,callBackName);
            }
        });
    }

    /**
     * Same pattern as the other logins, with the FACEBOOK type and the stored login names.
     */
    public static void loginFacebook(String clientInfo){
        JSONObject infoObj = createClientInfoJsonObj(clientInfo);
        GZLogin.sharedInstance().loginFacebook(infoObj, new GZLogin.GZLoginCallBack() {
            @Override
            public void loginSucceedCB(String userInfoJsonString) {
                GZLoginUnity.loginSuccessCallBack(userInfoJsonString,GZ_LOGIN_TYPE_FACEBOOK,GZLoginUnity.sharedInstance().getLoginSuccessCBName());
            }

            @Override
            public void loginErrorCB(int errorCode, String errorMsg) {
                GZLoginUnity.loginFailCallBack(errorCode,GZ_LOGIN_TYPE_FACEBOOK,errorMsg,GZLoginUnity.sharedInstance().getLoginFailCBName());
            }
        });
    }

    public static void bindingFacebook(String clientInfo){
        JSONObject infoObj = createClientInfoJsonObj(clientInfo);
        GZLogin.sharedInstance().bindingFacebook(infoObj, new GZLogin.GZLoginCallBack() {
            @Override
            public void loginSucceedCB(String userInfoJsonString) {
                GZLoginUnity.loginSuccessCallBack(userInfoJsonString,GZ_LOGIN_TYPE_FACEBOOK,GZLoginUnity.sharedInstance().getBindingSuccessCBName());
            }

            @Override
            public void loginErrorCB(int errorCode, String errorMsg) {
                GZLoginUnity.loginFailCallBack(errorCode,GZ_LOGIN_TYPE_FACEBOOK,errorMsg,GZLoginUnity.sharedInstance().getBindingFailCBName());
            }
        });
    }

    public static void getFacebookAccessToken(String callBackName){
        GZLogin.sharedInstance().getFacebookAccessToken(new GZLogin.GZLoginCallBack() {
            @Override
            public void loginSucceedCB(String token) {
                GZLoginUnity.getTokenCallBack(token,0,"",callBackName);
            }

            @Override
            public void loginErrorCB(int errorCode, String errorMsg) {
                GZLoginUnity.getTokenCallBack("",errorCode,errorMsg,callBackName);
            }
        });
    }
    /**
     * Guest login has only a login form, with the GUEST type.
     */
    public static void loginGuest(String clientInfo){
        JSONObject infoObj = createClientInfoJsonObj(clientInfo);
        GZLogin.sharedInstance().loginGuest(infoObj, new GZLogin.GZLoginCallBack() {
            @Override
            public void loginSucceedCB(String userInfoJsonString) {
                GZLoginUnity.loginSuccessCallBack(userInfoJsonString,GZ_LOGIN_TYPE_GUEST,GZLoginUnity.sharedInstance().getLoginSuccessCBName());
            }

            @Override
            public void loginErrorCB(int errorCode, String errorMsg) {
                GZLoginUnity.loginFailCallBack(errorCode,GZ_LOGIN_TYPE_GUEST,errorMsg,GZLoginUnity.sharedInstance().getLoginFailCBName());
            }
        });
    }

    /**
     * Registration answers on the login names, not on separate ones, so Unity receives it exactly
     * like loginUserName.
     */
    public static void registerUserName(String account,String password,String clientInfo){
        JSONObject infoObj = createClientInfoJsonObj(clientInfo);
        GZLogin.sharedInstance().registerUserName(account, password, infoObj, new GZLogin.GZLoginCallBack() {
            @Override
            public void loginSucceedCB(String userInfoJsonString) {
                GZLoginUnity.loginSuccessCallBack(userInfoJsonString,GZ_LOGIN_TYPE_USERNAME,GZLoginUnity.sharedInstance().getLoginSuccessCBName());
            }

            @Override
            public void loginErrorCB(int errorCode, String errorMsg) {
                GZLoginUnity.loginFailCallBack(errorCode,GZ_LOGIN_TYPE_USERNAME,errorMsg,GZLoginUnity.sharedInstance().getLoginFailCBName());
            }
        });
    }

    public static void loginUserName(String account,String password,String clientInfo){
        JSONObject infoObj = createClientInfoJsonObj(clientInfo);
        GZLogin.sharedInstance().loginUserName(account, password, infoObj, new GZLogin.GZLoginCallBack() {
            @Override
            public void loginSucceedCB(String userInfoJsonString) {
                GZLoginUnity.loginSuccessCallBack(userInfoJsonString,GZ_LOGIN_TYPE_USERNAME,GZLoginUnity.sharedInstance().getLoginSuccessCBName());
            }

            @Override
            public void loginErrorCB(int errorCode, String errorMsg) {
                GZLoginUnity.loginFailCallBack(errorCode,GZ_LOGIN_TYPE_USERNAME,errorMsg,GZLoginUnity.sharedInstance().getLoginFailCBName());
            }
        });
    }

    /**
     * Account binding uses the USERNAME type with the stored binding names.
     */
    public static void bindingUserName(String account,String password,String clientInfo){
        JSONObject infoObj = createClientInfoJsonObj(clientInfo);
        GZLogin.sharedInstance().bindingUserName(account, password, infoObj, new GZLogin.GZLoginCallBack() {
            @Override
            public void loginSucceedCB(String userInfoJsonString) {
                GZLoginUnity.loginSuccessCallBack(userInfoJsonString,GZ_LOGIN_TYPE_USERNAME,GZLoginUnity.sharedInstance().getBindingSuccessCBName());
            }

            @Override
            public void loginErrorCB(int errorCode, String errorMsg) {
                GZLoginUnity.loginFailCallBack(errorCode,GZ_LOGIN_TYPE_USERNAME,errorMsg,GZLoginUnity.sharedInstance().getBindingFailCBName());
            }
        });
    }

    /**
     * bundle is forwarded unchanged, and the outcome comes back through getTokenCallBack to
     * callBackName.
     */
    public static void getMostOneCode(String bundle,String callBackName){
        GZLogin.sharedInstance().getMostOneCode(bundle, new GZLogin.GZLoginCallBack() {
            @Override
            public void loginSucceedCB(String token) {
                GZLoginUnity.getTokenCallBack(token,0,"",callBackName);
            }

            @Override
            public void loginErrorCB(int errorCode, String errorMsg) {
                GZLoginUnity.getTokenCallBack("",errorCode,errorMsg,callBackName);
            }
        });
    }

    /**
     * Both names are stored together, so passing null for one clears it.
     */
    public static void setLoginCallBackName(String successCBName,String failCBName){
        GZLoginUnity.sharedInstance().setLoginSuccessCBName(successCBName);
        GZLoginUnity.sharedInstance().setLoginFailCBName(failCBName);
    }

    public static void setBindingCallBackName(String successCBName,String failCBName){
        GZLoginUnity.sharedInstance().setBindingSuccessCBName(successCBName);
        GZLoginUnity.sharedInstance().setBindingFailCBName(failCBName);
    }

    /**
     * Names that getPhoneVerifyCode answers on.
     */
    public static void setPhoneVerifyCodeCallBackName(String successCBName,String failCBName){
        // Only stores the names. A getPhoneVerifyCode request still pending reads them when it
        // answers, so a later call here redirects it.
        GZLoginUnity.sharedInstance().setPhoneVerifyCodeSuccessCBName(successCBName);
        GZLoginUnity.sharedInstance().setPhoneVerifyCodeFailCBName(failCBName);
    }

    /**
     * appID is always forwarded, even when null or empty. The other settings are applied only when
     * non-null and non-empty, so "" keeps whatever GZLogin already holds, and calling this again
     * can change some values without touching the rest.
     */
    public static void initLoginSDK(String appID,String loginUrl,String bindingUrl,String verifyCodeUrl,String wechatAppId,String registerUrl){
        GZLogin.sharedInstance().setAppId(appID);
        if (loginUrl != null && loginUrl.length() > 0){
            GZLogin.sharedInstance().setLoginUrl(loginUrl);
        }
        if (bindingUrl != null && bindingUrl.length() > 0){
            GZLogin.sharedInstance().setBindingUrl(bindingUrl);
        }
        if (verifyCodeUrl != null && verifyCodeUrl.length() > 0){
            GZLogin.sharedInstance().setPhoneVerifyCodeUrl(verifyCodeUrl);
        }
        // A non-empty WeChat id registers the WeChat login rather than setting a URL.
        if (wechatAppId != null && wechatAppId.length() > 0){
            GZLogin.sharedInstance().registerWechatLogin(wechatAppId);
        }
        if (registerUrl != null && registerUrl.length() > 0){
            GZLogin.sharedInstance().setRegisterUrl(registerUrl);
        }
    }

    /**
     * The plain getters and setters below hold the stored callback names. The anonymous delegates
     * read them through sharedInstance when a result comes in.
     */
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

    public String getPhoneVerifyCodeSuccessCBName() {
        return phoneVerifyCodeSuccessCBName;
    }

    public void setPhoneVerifyCodeSuccessCBName(String phoneVerifyCodeSuccessCBName) {
        this.phoneVerifyCodeSuccessCBName = phoneVerifyCodeSuccessCBName;
    }

    public String getPhoneVerifyCodeFailCBName() {
        return phoneVerifyCodeFailCBName;
    }

    public void setPhoneVerifyCodeFailCBName(String phoneVerifyCodeFailCBName) {
        this.phoneVerifyCodeFailCBName = phoneVerifyCodeFailCBName;
    }

    public static void registerYuniWithAppid( String appId){
        // Passes null as the second argument, so no extra value is supplied at registration.
        GZLogin.sharedInstance().registerYuniWithAppid(appId,null);
    }

    public static void getYuniToken(String callBackName){
        // The only call routed through GZYuni instead of GZLogin. It still uses a
        // GZLogin.GZLoginCallBack and reports through getTokenCallBack.
        GZYuni.sharedInstance().loginYuni(new GZLogin.GZLoginCallBack() {
            @Override
            public void loginSucceedCB(String token) {
                GZLoginUnity.getTokenCallBack(token,0,"",callBackName);
            }

            @Override
            public void loginErrorCB(int errorCode, String errorMsg) {
                GZLoginUnity.getTokenCallBack("",errorCode,errorMsg,callBackName);
            }
        });
    }

    public static void registerDuoLiaoWithAppID(String appId){
        GZLogin.sharedInstance().registerDuoLiaoWithAppID(appId);
    }

    /**
     * Token-style call: the open id takes the token slot, with code 0 and "" on success.
     */
    public static void getDuoLiaoOpenId(String callBackName){
        GZLogin.sharedInstance().getDuoLiaoOpenId(new GZLogin.GZLoginCallBack() {
            @Override
            public void loginSucceedCB(String token) {
                GZLoginUnity.getTokenCallBack(token,0,"",callBackName);
            }

            @Override
            public void loginErrorCB(int errorCode, String errorMsg) {
                GZLoginUnity.getTokenCallBack("",errorCode,errorMsg,callBackName);
            }
        });
    }
}
