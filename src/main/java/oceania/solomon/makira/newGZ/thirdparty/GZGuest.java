/*
 * Signs a device in as a guest by posting the app's identity and the saved device UUID to the
 * login URL, with no third-party token. On success it stores the returned session token and
 * reports to the caller's delegate. A single lazily created instance serves all calls, and each
 * call builds its own connection and response handler.
 */
package oceania.solomon.makira.newGZ.thirdparty;

import oceania.solomon.makira.XLNConfig;
import oceania.solomon.makira.XLNDevice;
import oceania.solomon.makira.XLNUtil;
import oceania.solomon.makira.connection.XLNConnection;
import oceania.solomon.makira.connection.XLNConnectionDataDelegate;
import oceania.solomon.makira.newGZ.GZLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class GZGuest {

    /**
     * volatile so the double-checked creation in sharedInstance publishes a complete object.
     */
    private static volatile GZGuest instance;

    public static GZGuest sharedInstance() {
        if (null == instance) {
            synchronized (GZGuest.class) {
                if (null == instance) {
                    instance = new GZGuest();
                }
            }
        }
        return instance;
    }

    /**
     * The delegate is captured per call, so overlapping calls each report to their own delegate.
     */
    public void guestLogin(JSONObject clientInfo, GZLogin.GZLoginCallBack delegate) {

        XLNConnection xlnConnection = new XLNConnection();
        xlnConnection.setResponseNeedDecrypt(false);

        JSONObject bodyJsonObject = new JSONObject();
        try {
            // The body matches the Facebook login body except for account_type 4 and the absence
            // of any token.
            bodyJsonObject.put("account_type", 4);
            bodyJsonObject.put("app_id", GZLogin.sharedInstance().getAppId());
            bodyJsonObject.put("app_type", "app");
            bodyJsonObject.put("client_type", GZLogin.sharedInstance().getClinetType());
            bodyJsonObject.put("client_id", XLNDevice.getSavedUUID());
            bodyJsonObject.put("client_info", clientInfo == null ? new JSONObject() : clientInfo);
        } catch (JSONException joe) {
            joe.printStackTrace();
        }

        xlnConnection.connectionDataWithUrl(GZLogin.sharedInstance().getLoginUrl(), bodyJsonObject.toString(), null, new XLNConnectionDataDelegate() {
            @Override
            public void onConnectionOver(String data) {

                String tokenValue = "";
                int code = XLNConfig.XLN_ERROR_NORESPONSE;
                try {
                    JSONObject response = new JSONObject(data);
                    code = response.getInt("code");
                    // Example: {"code":0,"data":{"token":"abc"}} saves {"token":"abc"} and hands
                    // the raw reply to loginSucceedCB. Code 0 without a data.token field throws
                    // and is reported as unparseable.
                    if (code == 0) {
                        JSONObject jsonData = response.getJSONObject("data");
                        tokenValue = jsonData.getString("token");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (delegate != null) {
                        delegate.loginErrorCB(XLNConfig.XLN_ERROR_NORESPONSE , "用户中心返回内容不是Json, 解析失败。");
                    }
                    return;
                }

                if (code == 0) {

                    JSONObject tokenJsonObject = new JSONObject();
                    try {
                        tokenJsonObject.put("token", tokenValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    XLNUtil.saveInfoDict(tokenJsonObject);
                    if (delegate != null) {
                        delegate.loginSucceedCB(data);
                    }

                } else {
                    if (delegate != null) {
                        delegate.loginErrorCB(code , data);
                    }
                }
            }

            @Override
            public void onConnectionOverError(int errorCode) {
                // Transport failures forward the connection's error code with a fixed message.
                if (delegate != null) {
                    delegate.loginErrorCB(errorCode  , "联网失败");
                }
            }
        });
    }
}
