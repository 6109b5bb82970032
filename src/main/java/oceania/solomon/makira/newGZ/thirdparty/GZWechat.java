/*
 * Runs WeChat sign-in through one shared instance. Each of the three request methods records a
 * mode in state and stores the caller's callback; login and binding also store the role data. It
 * then sends an auth request through the WeChat SDK. callBackWithCode and callBackWithError take
 * that request's outcome and route it by the stored mode. Login and binding post the code, with
 * app and device fields, to a user-center URL taken from GZLogin, while the code-only mode hands
 * the code straight back. registerWechatLogin must run before any request because each request
 * reads api, and only the latest request's mode and callbacks are kept.
 */
package oceania.solomon.makira.newGZ.thirdparty;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import oceania.solomon.makira.XLNConfig;
import oceania.solomon.makira.XLNDevice;
import oceania.solomon.makira.XLNUnityAndroidLib;
import oceania.solomon.makira.XLNUtil;
import oceania.solomon.makira.connection.XLNConnection;
import oceania.solomon.makira.connection.XLNConnectionDataDelegate;
import oceania.solomon.makira.newGZ.GZLogin;
import oceania.solomon.makira.newGZ.GZLogin.GZLoginCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class GZWechat {

    // 单例实例
    volatile private static GZWechat instance = null;
    // 微信API
    private IWXAPI api;

    // 登录的Delegate
    private GZLoginCallBack loginDelegate;
    // 绑定的Delegate
    private GZLoginCallBack bindingDelegate;

    // 微信状态：1-Login; 2-binding；3-getCode
    private static final int GZ_WECHAT_LOGIN_STATE_LOGIN = 1;
    private static final int GZ_WECHAT_LOGIN_STATE_BINDING = 2;
    private static final int GZ_WECHAT_LOGIN_STATE_CODE = 3;
    /**
     * Starts at 0, which matches no case in either routing switch, so a code or error that arrives
     * before any request is silently dropped.
     */
    private int state;

    // Login的角色数据
    private JSONObject clientInfo;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building an instance. The
     * volatile field makes the published instance visible to other threads fully built.
     */
    public static GZWechat sharedInstance() {
        if (instance == null) {
            synchronized (GZWechat.class) {
                if (instance == null) {
                    instance = new GZWechat();
                }
            }
        }
        return instance;
    }

    public void registerWechatLogin(String appId) {
        api = WXAPIFactory.createWXAPI(XLNUnityAndroidLib.getActivity(), appId, true);
        api.registerApp(appId);
    }

    public void loginWechat(JSONObject cInfo, GZLoginCallBack delegate) {
        // The install check comes before any field is written, so when WeChat is missing the
        // previous mode and callbacks are kept and only this delegate hears the error.
        if (api.isWXAppInstalled()) {
            state = GZ_WECHAT_LOGIN_STATE_LOGIN;
            clientInfo = cInfo;
            loginDelegate = delegate;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
        } else if (delegate != null){
            delegate.loginErrorCB(XLNConfig.XLN_WECHAT_NOT_INSTALL, "微信未安装");
        }
    }

    public void bindingWechat(JSONObject cInfo, GZLoginCallBack delegate) {
        if (api.isWXAppInstalled()) {
            clientInfo = cInfo;
            state = GZ_WECHAT_LOGIN_STATE_BINDING;
            bindingDelegate = delegate;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
        } else if (delegate != null){
            delegate.loginErrorCB(XLNConfig.XLN_WECHAT_NOT_INSTALL, "微信未安装");
        }
    }

    public void getWechatCode(GZLoginCallBack delegate) {
        if (api.isWXAppInstalled()) {
            // The code-only flow reuses whatever clientInfo the last login or binding left.
            state = GZ_WECHAT_LOGIN_STATE_CODE;
            // Overwrites the callback that a login started earlier would have used, because both
            // flows report through loginDelegate.
            loginDelegate = delegate;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
        } else if (delegate != null){
            delegate.loginErrorCB(XLNConfig.XLN_WECHAT_NOT_INSTALL, "微信未安装");
        }
    }

    /**
     * Routes by the mode of the most recent request, and state is not cleared afterwards, so a
     * second code arriving later runs the same branch again.
     */
    public void callBackWithCode(String code) {
        switch (state) {
            case GZ_WECHAT_LOGIN_STATE_LOGIN:
                loginWithCode(code);
                break;
            case GZ_WECHAT_LOGIN_STATE_BINDING:
                bindingWechatWithCode(code);
                break;
            case GZ_WECHAT_LOGIN_STATE_CODE:
                if (loginDelegate != null) {
                    // The code-only result is a JSON string such as {"code":"abc"}, returned
                    // without any server round trip.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("code", code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loginDelegate.loginSucceedCB(object.toString());
                }
                break;
        }
    }

    /**
     * Login and code-only errors both go to loginDelegate, and binding errors go to
     * bindingDelegate.
     */
    public void callBackWithError(int errcode, String errmsg) {
        switch (state) {
            case GZ_WECHAT_LOGIN_STATE_LOGIN:
                if (loginDelegate != null) {
                    loginDelegate.loginErrorCB(errcode, errmsg);
                }
                break;
            case GZ_WECHAT_LOGIN_STATE_BINDING:
                if (bindingDelegate != null) {
                    bindingDelegate.loginErrorCB(errcode, errmsg);
                }
                break;
            case GZ_WECHAT_LOGIN_STATE_CODE:
                if (loginDelegate != null) {
                    loginDelegate.loginErrorCB(errcode, errmsg);
                }
                break;
        }
    }

    /**
     * The login body holds account_type 1, app_type "app", the WeChat code, GZLogin's app id and
     * client type, and the saved device UUID as client_id.
     */
    private void loginWithCode(String code) {
        XLNConnection conn = new XLNConnection();
        // The user center's reply is parsed directly as JSON, so response decryption is turned off
        // for this connection.
        conn.setResponseNeedDecrypt(false);
        JSONObject object = new JSONObject();
        try {
            object.put("account_type", 1);
            object.put("app_id", GZLogin.sharedInstance().getAppId());
            object.put("app_type", "app");
            object.put("code", code);
            object.put("client_type", GZLogin.sharedInstance().getClinetType());
            object.put("client_id", XLNDevice.getSavedUUID());
            // Falls back to an empty object, so client_info is present in the body even when no
            // role data was given.
            object.put("client_info", clientInfo == null ? new JSONObject() : clientInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestParams = object.toString();
        String loginUrl = GZLogin.sharedInstance().getLoginUrl();


        conn.connectionDataWithUrl(loginUrl, requestParams, null, new XLNConnectionDataDelegate() {
            @Override
            public void onConnectionOver(String responseString) {
                // Preset to the no-response code and replaced by the server's own code once the
                // reply parses.
                int code = XLNConfig.XLN_ERROR_NORESPONSE;
                String token = "";
                try {
                    JSONObject object = new JSONObject(responseString);
                    code = object.getInt("code");
                    // The token is read only on code 0, so a success reply that lacks data.token
                    // throws here and is reported as a parse failure.
                    if (code == 0) {
                        JSONObject data = object.getJSONObject("data");
                        token = data.getString("token");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Returns whether or not a delegate is set, so the success path below is
                    // skipped.
                    if (loginDelegate != null) {
                        loginDelegate.loginErrorCB(XLNConfig.XLN_ERROR_NORESPONSE,"用户中心返回内容不是Json, 解析失败。");
                    }
                    return;
                }

                if (code == 0) {
                    JSONObject info = new JSONObject();
                    try {
                        info.put("token", token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The token is saved before the callback is told of success, and the callback
                    // receives the full raw response rather than just the token.
                    XLNUtil.saveInfoDict(info);
                    if (loginDelegate != null) {
                        loginDelegate.loginSucceedCB(responseString);
                    }
                } else {
                    if (loginDelegate != null) {
                        // A non-zero server code becomes the error code, and the raw response text
                        // becomes the message.
                        loginDelegate.loginErrorCB(code, responseString);
                    }
                }
            }

            @Override
            public void onConnectionOverError(int errorCode) {
                if (loginDelegate != null) {
                    loginDelegate.loginErrorCB(errorCode, "联网失败");
                }
            }
        });
    }

    /**
     * The binding body sends the current session token from GZLogin, and unlike the login body it
     * has no client_type or client_id.
     */
    private void bindingWechatWithCode(String code) {
        XLNConnection conn = new XLNConnection();
        conn.setResponseNeedDecrypt(false);
        JSONObject object = new JSONObject();

        try {
            object.put("token", GZLogin.sharedInstance().getToken());
            object.put("account_type", 1);
            object.put("app_id", GZLogin.sharedInstance().getAppId());
            object.put("app_type", "app");
            object.put("code", code);
            object.put("client_info", clientInfo == null ? new JSONObject() : clientInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestParams = object.toString();
        String bindingUrl = GZLogin.sharedInstance().getBindingUrl();

        conn.connectionDataWithUrl(bindingUrl, requestParams, null, new XLNConnectionDataDelegate() {
            @Override
            public void onConnectionOver(String responseString) {
                int code = XLNConfig.XLN_ERROR_NORESPONSE;
                try {
                    JSONObject object = new JSONObject(responseString);
                    // Only the code field is read here, and the rest of the reply reaches the
                    // callback untouched as raw text.
                    code = object.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (bindingDelegate != null) {
                        bindingDelegate.loginErrorCB(XLNConfig.XLN_ERROR_NORESPONSE,"用户中心返回内容不是Json, 解析失败。");
                    }
                    // As in login, this returns whether or not a delegate is set.
                    return;
                }

                if (code == 0) {
                    if (bindingDelegate != null) {
                        bindingDelegate.loginSucceedCB(responseString);
                    }
                } else {
                    if (bindingDelegate != null) {
                        bindingDelegate.loginErrorCB(code, responseString);
                    }
                }
            }

            @Override
            public void onConnectionOverError(int errorCode) {
                if (bindingDelegate != null) {
                    bindingDelegate.loginErrorCB(errorCode, "联网失败");
                }
            }
        });
    }

}
