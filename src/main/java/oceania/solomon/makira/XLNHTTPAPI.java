/*
 * Singleton that sends JSON requests through a new XLNConnection on each call and reports every
 * outcome to an XLNHTTPAPIDelegate. loginWithUrl posts the saved device UUID and, when ErrorCode
 * is 0, stores the returned APIToken. callWithUrl passes that stored token with each later
 * request, so until a login succeeds the token argument is null.
 */
package oceania.solomon.makira;

import oceania.solomon.makira.connection.XLNConnection;
import oceania.solomon.makira.connection.XLNConnectionDataDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class XLNHTTPAPI {

    /**
     * Declared volatile so the double-checked lock in sharedInstance hands other threads a fully
     * constructed object.
     */
    private volatile static XLNHTTPAPI instance = null;
    /**
     * Written only through setSecretToken, which a successful login calls; it stays null until
     * then.
     */
    private String secretToken = null;

    public static XLNHTTPAPI sharedInstance() {
        if (instance == null) {
            synchronized (XLNHTTPAPI.class) {
                if (instance == null) {
                    instance = new XLNHTTPAPI();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the body {"UUID": saved id, "ClientType": 0, "DeviceType": 1} with the same fixed
     * literal that getSavedUUID uses. The delegate always receives null data here, so only the
     * mapped error code carries the result.
     */
    public void loginWithUrl(String url, final XLNHTTPAPIDelegate delegate) {
        XLNConnection connection = new XLNConnection();

        JSONObject loginObject = new JSONObject();
        try {
            loginObject.put("UUID", XLNDevice.getSavedUUID());
            loginObject.put("ClientType", 0);
            loginObject.put("DeviceType", 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        connection.connectionDataWithUrl(url, loginObject.toString(), "," + "X5" + ";k" + '+' + "$" + 'g' + "bdob" + "|" + "z", new XLNConnectionDataDelegate() {
            @Override
            public void onConnectionOver(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    int code = jsonObject.getInt("ErrorCode");

                    // Server codes 1002 and 1008 are translated into the library's XLNConfig
                    // constants. Any other non-zero code is passed through unchanged.
                    if (code == 1002) {
                        code = XLNConfig.XLN_HTTPAPI_LOGIN_INVALID_TOKEN;
                    }

                    if (code == 1008) {
                        code = XLNConfig.XLN_HTTPAPI_LOGIN_USER_LOGIN_FAILED;
                    }

                    if (code == 0) {
                        // Writes the token to the shared instance, which is this object only when
                        // loginWithUrl was called on sharedInstance().
                        XLNHTTPAPI.sharedInstance().setSecretToken(jsonObject.getString("APIToken"));
                        if (delegate != null) {
                            delegate.httpApiConnectionOver(null, code);
                        }
                    } else {
                        if (delegate != null) {
                            delegate.httpApiConnectionOver(null, code);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (delegate != null) {
                        delegate.httpApiConnectionOver(null, XLNConfig.XLN_ERROR_NORESPONSE);
                    }
                }
            }

            @Override
            public void onConnectionOverError(int errorCode) {
                if (delegate != null) {
                    delegate.httpApiConnectionOver(null, errorCode);
                }
            }
        });
    }

    /**
     * Sends params as given together with the current token. The raw response goes to the delegate
     * with code 0 without being inspected, while transport errors arrive as null data with the
     * connection's code.
     */
    public void callWithUrl(String url,String params,final XLNHTTPAPIDelegate delegate) {
        XLNConnection connection = new XLNConnection();
        connection.connectionDataWithUrl(url,params,this.getSecretToken(),new XLNConnectionDataDelegate(){
            @Override
            public void onConnectionOver(String data) {
                if (delegate != null) {
                    delegate.httpApiConnectionOver(data,0);
                }
            }

            @Override
            public void onConnectionOverError(int errorCode) {
                if (delegate != null) {
                    delegate.httpApiConnectionOver(null,errorCode);
                }
            }
        });
    }

    public void setSecretToken(String secretToken) {
        this.secretToken = secretToken;
    }

    public String getSecretToken() {
        return this.secretToken;
    }
}
