/*
 * Sends phone-number requests to the user center: fetching an image verification code, requesting
 * an SMS code, logging in with that code, and binding a phone to the current token. Each public
 * request method builds a JSON body from app settings held by GZLogin and the saved device UUID,
 * posts it on a fresh XLNConnection, and reports the outcome through the caller's GZLoginCallBack.
 * Every request method except getImageVerifyCode encrypts the phone number with phoneEcode. It
 * uses a key derived from the other request values, so the key string must use the same values as
 * the body. A successful phoneLogin also persists the returned token via XLNUtil before the
 * callback fires.
 */
package oceania.solomon.makira.newGZ.thirdparty;

import android.util.Base64;

import oceania.solomon.makira.XLNConfig;
import oceania.solomon.makira.XLNDevice;
import oceania.solomon.makira.XLNUtil;
import oceania.solomon.makira.connection.XLNConnection;
import oceania.solomon.makira.connection.XLNConnectionDataDelegate;
import oceania.solomon.makira.newGZ.GZLogin;
import oceania.solomon.makira.newGZ.GZLogin.GZLoginCallBack;

import org.json.JSONException;
import org.json.JSONObject;

// 这里只负责手机号链接用户中心
public class GZPhone {

    /**
     * Lazily created shared instance; volatile so the double-checked lock in sharedInstance
     * publishes a fully constructed object to other threads.
     */
    private static volatile GZPhone instance;

    /**
     * Double-checked locking: the unsynchronized null check skips the lock once the instance
     * exists, and the second check inside the lock stops two threads from each creating one. The
     * class keeps no per-call state, so callers share this single object.
     */
    public static GZPhone sharedInstance() {
        if (instance == null) {
            synchronized (GZPhone.class) {
                if (instance == null) {
                    instance = new GZPhone();
                }
            }
        }
        return instance;
    }

    /**
     * Posts the app id, device UUID and client info to the image verification URL. The raw
     * response body is treated as the image payload rather than parsed as JSON.
     */
    public void getImageVerifyCode(String clientInfo, final GZLoginCallBack delegate) {

        XLNConnection connect = new XLNConnection(); connect.setResponseNeedDecrypt(false);

        JSONObject jsonRequestData = new JSONObject();

        try {
            jsonRequestData.put("app_id", GZLogin.sharedInstance().getAppId());
            jsonRequestData.put("client_id" , XLNDevice.getSavedUUID());
            // Unlike the other request methods, clientInfo here is a String, so a non-null value
            // is stored as a JSON string, while null becomes an empty nested object.
            jsonRequestData.put("client_info" , clientInfo == null ? new JSONObject() : clientInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        connect.connectionDataWithUrl(GZLogin.sharedInstance().getImgVerifyUrl(), jsonRequestData.toString(), null, new XLNConnectionDataDelegate() {
            @Override
            public void onConnectionOver(String responseString) {
                JSONObject imgObj = new JSONObject();
                // Any non-null body counts as success, even an empty one; only a null body goes to
                // the error callback with XLN_ERROR_NORESPONSE.
                if (responseString != null) {
                    if (delegate != null) {
                        // For example, a body "abc" reaches the callback as {"image":"abc"}.
                        try { imgObj.put("image", responseString); } catch (JSONException e) { e.printStackTrace(); };
                        delegate.loginSucceedCB(imgObj.toString());
                    }
                } else {
                    if (delegate != null) {
                        delegate.loginErrorCB(XLNConfig.XLN_ERROR_NORESPONSE, "用户中心后台返回的图片有问题");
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
     * Asks the user center to send an SMS code to phoneNumber. The image code from
     * getImageVerifyCode is sent both as img_code and inside the encryption key for the mobile
     * field.
     */
    public void getPhoneVerifyNum(String phoneNumber, String imgVerifyCode, JSONObject clientInfo, final GZLoginCallBack delegate) {

        XLNConnection connect = new XLNConnection(); connect.setResponseNeedDecrypt(false);

        JSONObject jsonRequestData = new JSONObject();

        try {
            jsonRequestData.put("app_id", GZLogin.sharedInstance().getAppId());
            jsonRequestData.put("client_id" , XLNDevice.getSavedUUID());
            jsonRequestData.put("img_code" , imgVerifyCode);
            jsonRequestData.put("client_info" , clientInfo == null ? new JSONObject() : clientInfo);
            // The key string repeats img_code, client_id and app_id in this fixed "name:value"
            // comma-joined order. Changing any value or the order changes the AES key, so it must
            // match the values put into the body above.
            jsonRequestData.put("mobile" , phoneEcode("img_code:" + imgVerifyCode + ",client_id:" + XLNDevice.getSavedUUID() + ",app_id:" + GZLogin.sharedInstance().getAppId(), phoneNumber));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        connect.connectionDataWithUrl(GZLogin.sharedInstance().getPhoneVerifyCodeUrl(), jsonRequestData.toString(), null, new XLNConnectionDataDelegate() {
            @Override
            public void onConnectionOver(String responseString) {
                // 状态码为 0 代表请求成功
                try {
                    // Only a numeric "code" field decides the outcome. A body that is not JSON or
                    // lacks "code" throws and falls into the catch below.
                    int code = new JSONObject(responseString).getInt("code");

                    if (code == 0) {
                        if (delegate != null) {
                            delegate.loginSucceedCB(responseString);
                        }
                    } else {
                        // Non-zero codes pass the server's code and the whole response body to the
                        // error callback.
                        if (delegate != null) {
                            delegate.loginErrorCB(code, responseString);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (delegate != null) {
                        delegate.loginErrorCB(XLNConfig.XLN_ERROR_NORESPONSE, "用户中心返回内容不是Json, 解析失败。");
                    }
                    return;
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
     * Logs in with phone number plus SMS code. On code 0 it reads data.token, stores it through
     * XLNUtil.saveInfoDict, then reports success with the full response.
     */
    public void phoneLogin(String phoneNumber, String verifyCode, JSONObject clientInfo, final GZLoginCallBack delegate) {

        XLNConnection connect = new XLNConnection(); connect.setResponseNeedDecrypt(false);

        JSONObject jsonRequestData = new JSONObject();

        try {
            jsonRequestData.put("account_type" , 6);
            jsonRequestData.put("app_id" , GZLogin.sharedInstance().getAppId());
            jsonRequestData.put("app_type" , "app");
            jsonRequestData.put("mobile_code" , verifyCode);
            jsonRequestData.put("client_type" , GZLogin.sharedInstance().getClinetType());
            jsonRequestData.put("client_id" , XLNDevice.getSavedUUID());
            jsonRequestData.put("client_info" , clientInfo == null ? new JSONObject() : clientInfo);
            // Key string order here is mobile_code, client_type, client_id, app_type, app_id,
            // account_type, matching the values placed in the body; app_type and account_type are
            // written as literals, so they must stay in step with the puts above.
            jsonRequestData.put("mobile" , phoneEcode("mobile_code:" + verifyCode + ",client_type:" + GZLogin.sharedInstance().getClinetType() + ",client_id:" + XLNDevice.getSavedUUID() + ",app_type:app,app_id:" + GZLogin.sharedInstance().getAppId() + ",account_type:6", phoneNumber));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        connect.connectionDataWithUrl(GZLogin.sharedInstance().getLoginUrl(), jsonRequestData.toString(), null, new XLNConnectionDataDelegate() {
            @Override
            public void onConnectionOver(String responseString) {
                // Defaults stay in place only until parsing succeeds; every parse failure returns
                // from the catch instead of reaching the code checks below.
                int code = XLNConfig.XLN_ERROR_NORESPONSE;
                String token = "";

                // 状态码为 0 代表请求成功
                try {
                    JSONObject responseJSON = new JSONObject(responseString);
                    code = responseJSON.getInt("code");
                    if (code == 0) {
                        // A code-0 reply without data.token throws here too, so it is reported as
                        // a JSON parse error and nothing is saved.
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
                    // The token is persisted before loginSucceedCB runs, so it is already stored
                    // when the callback receives the response.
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
     * Binds a phone to the account identified by GZLogin's current token. It sends no client_type
     * or client_id, and nothing is saved on success.
     */
    public void bindingPhone(String phoneNumber, String verifyCode, JSONObject clientInfo, final GZLoginCallBack delegate) {

        XLNConnection connect = new XLNConnection(); connect.setResponseNeedDecrypt(false);

        JSONObject jsonRequestData = new JSONObject();

        try {
            jsonRequestData.put("token" , GZLogin.sharedInstance().getToken());
            jsonRequestData.put("account_type" , 6);
            jsonRequestData.put("app_id" , GZLogin.sharedInstance().getAppId());
            jsonRequestData.put("app_type" , "app");
            jsonRequestData.put("mobile_code" , verifyCode);
            jsonRequestData.put("client_info" , clientInfo == null ? new JSONObject() : clientInfo);
            // The token leads the key string here, followed by mobile_code, app_type, app_id and
            // account_type, in the same order as the body values it mirrors.
            jsonRequestData.put("mobile" , phoneEcode("token:" + GZLogin.sharedInstance().getToken() + ",mobile_code:" + verifyCode + ",app_type:app,app_id:" + GZLogin.sharedInstance().getAppId() + ",account_type:6", phoneNumber));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        connect.connectionDataWithUrl(GZLogin.sharedInstance().getBindingUrl(), jsonRequestData.toString(), null, new XLNConnectionDataDelegate() {
            @Override
            public void onConnectionOver(String responseString) {

                int code;

                // 状态码为 0 代表请求成功
                try {
                    // Code is read in its own try block so the success and failure branches below
                    // run only after a successful parse.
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

    /**
     * Encrypts phoneNumber with AES under the MD5 digest of keyString and returns it
     * Base64-encoded. Any exception during encryption or encoding is printed and an empty string
     * is returned, so the request still goes out with an empty mobile value.
     */
    public String phoneEcode(String keyString, String phoneNumber) {
        // Both strings are converted with the platform default charset via getBytes(), so
        // non-ASCII input yields bytes that depend on that charset.
        byte[] keyData = XLNUtil.encryptMD5(keyString.getBytes());
        byte[] keyEncode;
        String base64Data = "";

        try {
            keyEncode = XLNUtil.encryptAES(phoneNumber.getBytes(), keyData);
            // Base64.DEFAULT inserts line breaks in long output and ends with a newline, and these
            // characters become part of the JSON string value.
            base64Data = Base64.encodeToString(keyEncode, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return base64Data;
    }
}
