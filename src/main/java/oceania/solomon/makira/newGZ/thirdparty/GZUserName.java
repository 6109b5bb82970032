/*
 * Sends username-and-password requests to the user center for login, registration and binding an
 * account to the current token. Each method builds a JSON body with a fixed account_type of 3, the
 * app settings held by GZLogin and an upper-cased MD5 string of the password, then posts it on a
 * fresh XLNConnection. Responses are parsed for a numeric "code", where 0 means success, and
 * results go to the caller's GZLoginCallBack. Login and registration also read data.token on
 * success and persist it via XLNUtil.saveInfoDict before calling back, while binding only reports
 * the result.
 */
package oceania.solomon.makira.newGZ.thirdparty;

import oceania.solomon.makira.XLNConfig;
import oceania.solomon.makira.XLNDevice;
import oceania.solomon.makira.XLNUtil;
import oceania.solomon.makira.connection.XLNConnection;
import oceania.solomon.makira.connection.XLNConnectionDataDelegate;
import oceania.solomon.makira.newGZ.GZLogin;
import oceania.solomon.makira.newGZ.GZLogin.GZLoginCallBack;

import org.json.JSONException;
import org.json.JSONObject;

// 这里只负责用户名密码链接用户中心
public class GZUserName {

    /**
     * Volatile so the double-checked lock in sharedInstance never hands out a partly constructed
     * instance.
     */
    private static volatile GZUserName instance;

    /**
     * The outer check avoids locking after creation, and the inner check under the class lock
     * ensures only one instance is built.
     */
    public static GZUserName sharedInstance() {
        if (instance == null) {
            synchronized (GZUserName.class) {
                if (instance == null) {
                    instance = new GZUserName();
                }
            }
        }
        return instance;
    }

    /**
     * Posts username and hashed password to the login URL, the same URL GZPhone.phoneLogin uses,
     * distinguished by account_type 3.
     */
    public void userNameLogin(String username, String password, JSONObject clientInfo, final GZLoginCallBack delegate) {

        XLNConnection connect = new XLNConnection(); connect.setResponseNeedDecrypt(false);

        JSONObject jsonRequestData = new JSONObject();

        try {
            jsonRequestData.put("account_type" , 3);
            jsonRequestData.put("app_id" , GZLogin.sharedInstance().getAppId());
            jsonRequestData.put("app_type" , "app");
            jsonRequestData.put("client_type" , GZLogin.sharedInstance().getClinetType());
            jsonRequestData.put("client_id" , XLNDevice.getSavedUUID());
            jsonRequestData.put("username" , username);
            // The password is hashed with MD5 and upper-cased before sending, so the server always
            // receives one fixed letter case. A null password reaches encryptMD5 unchanged.
            jsonRequestData.put("password" , XLNUtil.encryptMD5(password).toUpperCase());
            jsonRequestData.put("client_info" , clientInfo == null ? new JSONObject() : clientInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Network failures map to the caller's error callback with the connection's error code and
        // the "联网失败" message; a null delegate silently drops every result.
        connect.connectionDataWithUrl(GZLogin.sharedInstance().getLoginUrl(), jsonRequestData.toString(), null, new XLNConnectionDataDelegate() {
            @Override
            public void onConnectionOver(String responseString) {
                int code = XLNConfig.XLN_ERROR_NORESPONSE;
                String token = "";

                // 状态码为 0 代表请求成功
                try {
                    JSONObject responseJSON = new JSONObject(responseString);
                    code = responseJSON.getInt("code");
                    if (code == 0) {
                        // A code-0 body without data.token throws and is reported as a parse
                        // failure, so no empty token is ever saved.
                        token = responseJSON.getJSONObject("data").getString("token");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (delegate != null) {
                        delegate.loginErrorCB(XLNConfig.XLN_ERROR_NORESPONSE, "用户中心返回内容不是Json, 解析失败。");
                    }
                    return;
                }

                if (code == 0) {
                    // Saving happens before loginSucceedCB, so the token is already stored when
                    // the callback receives the response.
                    JSONObject infoJSON = new JSONObject();
                    try {
                        infoJSON.put("token" , token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 如果 APP 在登录成功后想要保存相关信息, 使用 XLNUtil.saveInfoDict(JSONObject) 方法去持久化
                    XLNUtil.saveInfoDict(infoJSON);

                    if (delegate != null) {
                        delegate.loginSucceedCB(responseString);
                    }
                } else {
                    if (delegate != null) {
                        delegate.loginErrorCB(code, responseString);
                    }
                }
            }

            @Override
            public void onConnectionOverError(int error) {
                if (delegate != null) {
                    delegate.loginErrorCB(error, "联网失败");
                }
            }
        });
    }

    /**
     * Same body as userNameLogin but posted to the register URL. A code-0 reply is handled like a
     * login, with the returned token saved.
     */
    public void userNameRegister(String username, String password, JSONObject clientInfo, final GZLoginCallBack delegate) {

        XLNConnection connect = new XLNConnection(); connect.setResponseNeedDecrypt(false);

        JSONObject jsonRequestData = new JSONObject();

        try {
            jsonRequestData.put("account_type" , 3);
            jsonRequestData.put("app_id" , GZLogin.sharedInstance().getAppId());
            jsonRequestData.put("app_type" , "app");
            jsonRequestData.put("client_type" , GZLogin.sharedInstance().getClinetType());
            jsonRequestData.put("client_id" , XLNDevice.getSavedUUID());
            jsonRequestData.put("username" , username);
            jsonRequestData.put("password" , XLNUtil.encryptMD5(password).toUpperCase());
            jsonRequestData.put("client_info" , clientInfo == null ? new JSONObject() : clientInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Registration responses go through the same parse, save-then-callback path as login, so a
        // successful registration also leaves a stored token.
        connect.connectionDataWithUrl(GZLogin.sharedInstance().getRegisterUrl(), jsonRequestData.toString(), null, new XLNConnectionDataDelegate() {
            @Override
            public void onConnectionOver(String responseString) {
                int code = XLNConfig.XLN_ERROR_NORESPONSE;
                String token = "";

                // 状态码为 0 代表请求成功
                try {
                    JSONObject responseJSON = new JSONObject(responseString);
                    code = responseJSON.getInt("code");
                    if (code == 0) {
                        token = responseJSON.getJSONObject("data").getString("token");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (delegate != null) {
                        delegate.loginErrorCB(XLNConfig.XLN_ERROR_NORESPONSE, "用户中心返回内容不是Json, 解析失败。");
                    }
                    return;
                }

                if (code == 0) {
                    JSONObject infoJSON = new JSONObject();
                    try {
                        infoJSON.put("token" , token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 如果 APP 在登录成功后想要保存相关信息, 使用 XLNUtil.saveInfoDict(JSONObject) 方法去持久化
                    XLNUtil.saveInfoDict(infoJSON);

                    if (delegate != null) {
                        delegate.loginSucceedCB(responseString);
                    }
                } else {
                    if (delegate != null) {
                        delegate.loginErrorCB(code, responseString);
                    }
                }
            }

            @Override
            public void onConnectionOverError(int error) {
                if (delegate != null) {
                    delegate.loginErrorCB(error, "联网失败");
                }
            }
        });
    }

    /**
     * Binds a username and password to the account behind GZLogin's current token. Unlike login it
     * omits client_type and client_id and saves nothing.
     */
    public void userNameBinding(String username, String password, JSONObject clientInfo, final GZLoginCallBack delegate) {

        XLNConnection connect = new XLNConnection(); connect.setResponseNeedDecrypt(false);

        JSONObject jsonRequestData = new JSONObject();

        try {
            // The current token identifies the account being bound; its value comes from GZLogin
            // at call time.
            jsonRequestData.put("token" , GZLogin.sharedInstance().getToken());
            jsonRequestData.put("account_type" , 3);
            jsonRequestData.put("app_id" , GZLogin.sharedInstance().getAppId());
            jsonRequestData.put("app_type" , "app");
            jsonRequestData.put("username" , username);
            jsonRequestData.put("password" , XLNUtil.encryptMD5(password).toUpperCase());
            jsonRequestData.put("client_info" , clientInfo == null ? new JSONObject() : clientInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        connect.connectionDataWithUrl(GZLogin.sharedInstance().getBindingUrl(), jsonRequestData.toString(), null, new XLNConnectionDataDelegate() {
            @Override
            public void onConnectionOver(String responseString) {

                int code;

                // 状态码为 0 代表请求成功
                try {
                    // Only the "code" field is read, so a successful binding passes the raw
                    // response to loginSucceedCB without extracting any token.
                    code = new JSONObject(responseString).getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (delegate != null) {
                        delegate.loginErrorCB(XLNConfig.XLN_ERROR_NORESPONSE, "用户中心返回内容不是Json, 解析失败。");
                    }
                    return;
                }

                if (code == 0) {
                    if (delegate != null) {
                        delegate.loginSucceedCB(responseString);
                    }
                } else {
                    if (delegate != null) {
                        delegate.loginErrorCB(code, responseString);
                    }
                }
            }

            @Override
            public void onConnectionOverError(int error) {
                if (delegate != null) {
                    delegate.loginErrorCB(error, "联网失败");
                }
            }
        });
    }
}
