package oceania.solomon.makira.newGZ.thirdparty;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.io.File;
import java.util.Arrays;

import oceania.solomon.makira.XLNConfig;
import oceania.solomon.makira.XLNDevice;
import oceania.solomon.makira.XLNShare;
import oceania.solomon.makira.XLNUnityAndroidLib;
import oceania.solomon.makira.XLNUtil;
import oceania.solomon.makira.connection.XLNConnection;
import oceania.solomon.makira.connection.XLNConnectionDataDelegate;
import oceania.solomon.makira.newGZ.GZLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class GZLine {


    /**
     * Passed to startActivityForResult and matched in onActivityResult; results with any other
     * request code are ignored there.
     */
    private static final int REQUEST_CODE = 234;

    /**
     * Stored in state before the login activity starts, so that onActivityResult knows which
     * follow-up to run once LINE login succeeds.
     */
    private static final int GZ_LINE_LOGIN_STATE_LOGIN = 1;
    private static final int GZ_LINE_LOGIN_STATE_BINDING = 2;
    private static final int GZ_LINE_LOGIN_STATE_TOKEN = 3;


    /**
     * Callback of the most recent request; every success or error is reported to it, and nothing
     * is reported while it is null.
     */
    private GZLogin.GZLoginCallBack delegate = null;

    /**
     * Volatile so that the double-checked locking in sharedInstance never hands another thread a
     * partly built object.
     */
    private volatile static GZLine instance;

    /**
     * Holds one of the three GZ_LINE_LOGIN_STATE_* values; it is read only in onActivityResult.
     */
    private int state;

    /**
     * Sent as client_info by the login and binding requests, with an empty object sent when null;
     * the token-only methods leave whatever the last login or binding call stored.
     */
    private JSONObject clientInfo;

    /**
     * Lazily creates the one shared instance; the second null check inside the lock stops two
     * racing threads from each creating one.
     */
    public static GZLine sharedInstance() {
        if (instance == null) {
            synchronized (GZLine.class) {
                if (instance == null) {
                    instance = new GZLine();
                }
            }
        }
        return instance;
    }

    /**
     * getLoginIntent lets the SDK authenticate through the installed LINE app; the Web variants
     * call getLoginIntentWithoutLineAppAuth, which skips LINE app authentication. All variants
     * request only the PROFILE scope.
     */
    public void loginLine(final JSONObject clientInfo ,final GZLogin.GZLoginCallBack callBack) {
        delegate = callBack;
        state = GZ_LINE_LOGIN_STATE_LOGIN;
        this.clientInfo = clientInfo;
        Intent loginIntent = LineLoginApi.getLoginIntent(XLNUnityAndroidLib.getActivity(), GZLogin.sharedInstance().getLineChannelId(),
                new LineAuthenticationParams.Builder()
                        .scopes(Arrays.asList(Scope.PROFILE))
                        .build());

        // The outcome comes back asynchronously, and only if the host activity passes its result
        // to onActivityResult.
        XLNUnityAndroidLib.getActivity().startActivityForResult(loginIntent, REQUEST_CODE);

    }

    public void loginLineWeb(final JSONObject clientInfo ,final GZLogin.GZLoginCallBack callBack) {
        delegate = callBack;
        state = GZ_LINE_LOGIN_STATE_LOGIN;
        this.clientInfo = clientInfo;
        Intent loginIntent = LineLoginApi.getLoginIntentWithoutLineAppAuth(XLNUnityAndroidLib.getActivity(), GZLogin.sharedInstance().getLineChannelId(),
                new LineAuthenticationParams.Builder()
                        .scopes(Arrays.asList(Scope.PROFILE))
                        .build());

        XLNUnityAndroidLib.getActivity().startActivityForResult(loginIntent, REQUEST_CODE);

    }

    /**
     * Same flow as login, but on success the LINE token is sent to the binding URL together with
     * the current session token from GZLogin.
     */
    public void bindingLine(final JSONObject clientInfo ,final GZLogin.GZLoginCallBack callBack) {
        this.clientInfo = clientInfo;
        delegate = callBack;
        state = GZ_LINE_LOGIN_STATE_BINDING;
        Intent loginIntent = LineLoginApi.getLoginIntent(XLNUnityAndroidLib.getActivity(), GZLogin.sharedInstance().getLineChannelId(),
                new LineAuthenticationParams.Builder()
                        .scopes(Arrays.asList(Scope.PROFILE))
                        .build());
        XLNUnityAndroidLib.getActivity().startActivityForResult(loginIntent, REQUEST_CODE);
    }

    public void bindingLineWeb(final JSONObject clientInfo ,final GZLogin.GZLoginCallBack callBack) {
        this.clientInfo = clientInfo;
        delegate = callBack;
        state = GZ_LINE_LOGIN_STATE_BINDING;
        Intent loginIntent = LineLoginApi.getLoginIntentWithoutLineAppAuth(XLNUnityAndroidLib.getActivity(), GZLogin.sharedInstance().getLineChannelId(),
                new LineAuthenticationParams.Builder()
                        .scopes(Arrays.asList(Scope.PROFILE))
                        .build());
        XLNUnityAndroidLib.getActivity().startActivityForResult(loginIntent, REQUEST_CODE);
    }

    /**
     * No server call follows: on success the callback receives the raw LINE token wrapped in JSON.
     */
    public void getLineAccessToken(final GZLogin.GZLoginCallBack callBack) {
        delegate = callBack;
        state = GZ_LINE_LOGIN_STATE_TOKEN;
        Intent loginIntent = LineLoginApi.getLoginIntent(XLNUnityAndroidLib.getActivity(), GZLogin.sharedInstance().getLineChannelId(),
                new LineAuthenticationParams.Builder()
                        .scopes(Arrays.asList(Scope.PROFILE))
                        .build());
        XLNUnityAndroidLib.getActivity().startActivityForResult(loginIntent, REQUEST_CODE);
    }

    public void getLineWebAccessToken(final GZLogin.GZLoginCallBack callBack) {
        delegate = callBack;
        state = GZ_LINE_LOGIN_STATE_TOKEN;
        Intent loginIntent = LineLoginApi.getLoginIntentWithoutLineAppAuth(XLNUnityAndroidLib.getActivity(), GZLogin.sharedInstance().getLineChannelId(),
                new LineAuthenticationParams.Builder()
                        .scopes(Arrays.asList(Scope.PROFILE))
                        .build());
        XLNUnityAndroidLib.getActivity().startActivityForResult(loginIntent, REQUEST_CODE);
    }

    /**
     * Maps the LineLoginResult response code to callbacks; only SUCCESS goes on to the
     * state-specific step, and every other code ends in loginErrorCB with a matching XLNConfig
     * constant.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            case REQUEST_CODE:
                // Handle the response
                LineLoginResult result = LineLoginApi.getLoginResultFromIntent(intent);
                // Stays empty when the result carries no credential, and that empty string is
                // still passed on to the next step.
                String token = "";
                switch (result.getResponseCode()) {
                    case SUCCESS:
                        if (result.getLineCredential() != null) {
                            token = result.getLineCredential().getAccessToken().getTokenString();
                        }
                        // The state set by the method that started this login decides the
                        // follow-up: a server login, a server binding, or returning the token
                        // directly.
                        switch (this.state) {
                            case GZ_LINE_LOGIN_STATE_LOGIN:
                                verifyLoginWithAccessToken(token);
                                break;
                            case GZ_LINE_LOGIN_STATE_BINDING:
                                bindingLineWithAccessToken(token);
                                break;
                            case GZ_LINE_LOGIN_STATE_TOKEN:
                                if (delegate != null) {
                                    JSONObject resultObject  = new JSONObject();
                                    try {
                                        // For example, a token abc reaches the callback as
                                        // {"token":"abc"}.
                                        resultObject.put("token",token);
                                    } catch (JSONException exception) {
                                        exception.printStackTrace();
                                    }
                                    delegate.loginSucceedCB(resultObject.toString());
                                }
                                break;
                        }
                        break;

                    case CANCEL:
                        // Login canceled by user
                        if (delegate != null) {
                            delegate.loginErrorCB(XLNConfig.XLN_LINE_LOGIN_LINE_CANCEL, "Line error: cancel");
                        }
                        break;

                    case NETWORK_ERROR:
                        if (delegate != null) {
                            delegate.loginErrorCB(XLNConfig.XLN_LINE_LOGIN_LINE_ERROR_NETWORK_ERROR, "Line error: network error");
                        }
                        // Network error
                        break;

                    case SERVER_ERROR:
                        if (delegate != null) {
                            delegate.loginErrorCB(XLNConfig.XLN_LINE_LOGIN_LINE_ERROR_SERVER_ERROR, "Line error: server error");
                        }
                        // Server error
                        break;

                    case AUTHENTICATION_AGENT_ERROR:
                        if (delegate != null) {
                            delegate.loginErrorCB(XLNConfig.XLN_LINE_LOGIN_LINE_ERROR_AUTHENTICATION_AGENT_ERROR, "Line error: agent error");
                        }
                        // Unable to authenticate
                        break;

                    case INTERNAL_ERROR:
                        if (delegate != null) {
                            delegate.loginErrorCB(XLNConfig.XLN_LINE_LOGIN_LINE_ERROR_INTERNAL_ERROR, "Line error: internal error");
                        }
                        // Internal SDK error
                        break;

                    // Any other response code falls back to the generic LINE error constant.
                    default:
                        if (delegate != null) {
                            delegate.loginErrorCB(XLNConfig.XLN_LINE_LOGIN_LINE_ERROR, "Line error: other error");
                        }
                }
                break;
        }
    }

    /**
     * Success is not reported; only a failure to start the activity, such as no app handling the
     * line URI, reaches shareFail.
     */
    public void shareText(String text) {
        try {
            // The text is encoded, so reserved characters in it stay part of the message.
            Uri uri = Uri.parse("line://msg/text/" + Uri.encode(text));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            XLNUnityAndroidLib.getActivity().startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
            if (XLNShare.sharedInstance().getDelegate() != null) {
                XLNShare.sharedInstance().getDelegate().shareFail(XLNConfig.XLN_LINE_SHARE_URL_SCHEME);
            }
        }

    }

    /**
     * Copies the image to a fixed file, shareImage.png in a gz folder on external storage,
     * overwriting any earlier copy, then opens LINE with that file's absolute path.
     */
    public void shareImage(String imagePath) {
        try {
            String path = Environment.getExternalStorageDirectory().toString() + "/gz/";
            File dirFile = new File(path);
            if (!dirFile.exists()) {
                // mkdir creates only the last folder of the path, and its result is not checked; a
                // failed save ends in the catch below.
                dirFile.mkdir();
            }
            byte[] imageData = XLNUtil.getFileDataWithPath(imagePath);
            XLNUtil.saveDataWithFilePath(path + "shareImage.png",imageData);
            Uri uri = Uri.parse("line://msg/image/" + (path + "shareImage.png"));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            XLNUnityAndroidLib.getActivity().startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
            if (XLNShare.sharedInstance().getDelegate() != null) {
                XLNShare.sharedInstance().getDelegate().shareFail(XLNConfig.XLN_LINE_SHARE_URL_SCHEME);
            }
        }
    }

    /**
     * Exchanges the LINE token for a user center login. On code 0 the server token is saved
     * through XLNUtil.saveInfoDict before the callback receives the full response text.
     */
    private void verifyLoginWithAccessToken(String accessToken) {


        XLNConnection connection = new XLNConnection();
        // The response is parsed as plain JSON text rather than being decrypted first.
        connection.setResponseNeedDecrypt(false);
        JSONObject json = new JSONObject();
        try {
            // account_type 2 is also sent by the binding request, so both requests use the same
            // account type for LINE.
            json.put("account_type", 2);
            json.put("app_id", GZLogin.sharedInstance().getAppId());
            json.put("app_type", "app");
            json.put("other_token",accessToken);
            json.put("client_type", GZLogin.sharedInstance().getClinetType());
            json.put("client_id", XLNDevice.getSavedUUID());
            if (this.clientInfo == null) {
                json.put("client_info", new JSONObject());
            }else {
                json.put("client_info",this.clientInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        connection.connectionDataWithUrl(GZLogin.sharedInstance().getLoginUrl(), json.toString(), null, new XLNConnectionDataDelegate() {
            @Override
            public void onConnectionOver(String responseString) {

                // Keeps the no-response code unless the server's code is read successfully.
                int code = XLNConfig.XLN_ERROR_NORESPONSE;
                String respToken = "";
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    code = jsonObject.getInt("code");
                    if (code == 0) {

                        JSONObject dataJSON = jsonObject.getJSONObject("data");
                        respToken = dataJSON.getString("token");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (delegate != null) {
                        delegate.loginErrorCB(XLNConfig.XLN_ERROR_NORESPONSE,"用户中心返回内容不是Json, 解析失败。");
                    }
                    return;
                }

                if (code == 0) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("token",respToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Stored as {"token": respToken}, replacing nothing else in the callback path;
                    // the callback still gets the whole response.
                    XLNUtil.saveInfoDict(obj);

                    if (delegate != null) {
                        delegate.loginSucceedCB(responseString);
                    }
                }else {
                    if (delegate != null) {
                        delegate.loginErrorCB(code,responseString);
                    }
                }
            }

            // Transport failures pass the connection's own error code through unchanged.
            @Override
            public void onConnectionOverError(int errorCode) {
                if (delegate != null) {
                    delegate.loginErrorCB(errorCode,"联网失败");
                }
            }
        });

    }


    /**
     * Links the LINE account to the session identified by GZLogin's current token. Unlike login,
     * it sends no client_type or client_id, and it saves nothing from the response.
     */
    private void bindingLineWithAccessToken(String accessToken) {


        XLNConnection connection = new XLNConnection();
        connection.setResponseNeedDecrypt(false);
        JSONObject json = new JSONObject();
        try {
            json.put("token", GZLogin.sharedInstance().getToken());
            json.put("account_type", 2);
            json.put("app_id", GZLogin.sharedInstance().getAppId());
            json.put("app_type", "app");
            json.put("other_token",accessToken);
            if (this.clientInfo == null) {
                json.put("client_info", new JSONObject());
            }else {
                json.put("client_info",this.clientInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        connection.connectionDataWithUrl(GZLogin.sharedInstance().getBindingUrl(), json.toString(), null, new XLNConnectionDataDelegate() {
            @Override
            public void onConnectionOver(String responseString) {
                int code = XLNConfig.XLN_ERROR_NORESPONSE;
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    code = jsonObject.getInt("code");
                    // Code 0 returns only after the callback runs; with a null delegate the code
                    // falls through to the final error report, which also does nothing.
                    if (code == 0) {
                        if (delegate != null) {
                            delegate.loginSucceedCB(responseString);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (delegate != null) {
                        delegate.loginErrorCB(XLNConfig.XLN_ERROR_NORESPONSE,"用户中心返回内容不是Json, 解析失败。");
                        return;
                    }
                }
                // Reached when the server code is not zero, and the whole response text is passed
                // along as the message.
                if (delegate != null) {
                    delegate.loginErrorCB(code,responseString);
                }
            }

            @Override
            public void onConnectionOverError(int errorCode) {
                if (delegate != null) {
                    delegate.loginErrorCB(errorCode,"联网失败");
                }
            }
        });

    }
}
