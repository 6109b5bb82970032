/*
 * Drives Facebook sign-in, account binding, token retrieval, link and photo sharing and app
 * invites for the host activity, and passes sign-in results on to a login server. One process-wide
 * instance holds a single CallbackManager, and GZFaceBookInit registers a login callback and a
 * share callback on it. The activity's results must be fed back through GZFacebookActivityResult
 * for those callbacks to fire. Each login-type request first records a mode in curState and a
 * delegate, then clears the current token and opens the SDK login. The login callback branches on
 * that mode: it posts the new token to the login URL or the binding URL, or hands it straight
 * back.
 */
package oceania.solomon.makira.newGZ.thirdparty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import oceania.solomon.makira.XLNConfig;
import oceania.solomon.makira.XLNDevice;
import oceania.solomon.makira.XLNLogger;
import oceania.solomon.makira.XLNUnityAndroidLib;
import oceania.solomon.makira.XLNUtil;
import oceania.solomon.makira.connection.XLNConnection;
import oceania.solomon.makira.connection.XLNConnectionDataDelegate;
import oceania.solomon.makira.newGZ.GZLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class GZFacebook {

    /**
     * Modes for curState. The call that starts a Facebook login picks one, and the login callback
     * reads it to decide where the result goes.
     */
    private static final int XLN_FACEBOOK_STATE_LOGIN = 0;

    private static final int XLN_FACEBOOK_STATE_BINDING = 1;

    private static final int XLN_FACEBOOK_STATE_TOKEN = 2;

    /**
     * Extra client details copied into server request bodies under client_info. Login and binding
     * set it, and a null value is replaced by an empty object when the body is built.
     */
    private JSONObject clientInfo;

    /**
     * volatile so the double-checked creation in sharedInstance publishes a fully built object to
     * other threads.
     */
    private static volatile GZFacebook instance;

    private CallbackManager callbackManager;

    private ShareDialog shareDialog;

    /**
     * Static, so the mode is shared across all instances. The callback reads whatever mode was set
     * last, at the moment the SDK reports back.
     */
    private static int curState;

    /**
     * Receives results of both the login mode and the token mode, and each request of either kind
     * overwrites it.
     */
    private GZLogin.GZLoginCallBack loginDelegate;

    /**
     * Receives only binding-mode results, including the server's reply to the binding request.
     */
    private GZLogin.GZLoginCallBack bindingDelegate;

    /**
     * The share dialog callback reports to this delegate. Every share call replaces it, so only
     * the latest caller hears the outcome.
     */
    private GZFacebookShareDelegate shareDelegate;

    /**
     * Set once GZFaceBookInit has run; GZFaceBookLogout clears the token only when this is true.
     */
    private boolean isInit = false;

    /**
     * Must run before any login or share request, because it registers the callbacks that turn SDK
     * results into delegate calls; it also resets the mode to login.
     */
    public void GZFaceBookInit() {
        isInit = true;
        curState = XLN_FACEBOOK_STATE_LOGIN;
        // Creates the callback manager before the two registerCallback calls below read the field
        // directly.
        getCallBackManager();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The SDK has set the current access token by now, so each branch reads it
                        // from AccessToken rather than from loginResult.
                        switch (curState) {
                            case XLN_FACEBOOK_STATE_LOGIN:
                                GZLoginFacebookConnection();
                                break;
                            case XLN_FACEBOOK_STATE_BINDING:
                                // Binding sends the new Facebook token as other_token, alongside
                                // the session token GZLogin already holds.
                                GZBindingFacebookConnection(AccessToken.getCurrentAccessToken().getToken());
                                break;
                            // Token mode skips the server and returns a JSON string of the form
                            // {"token":"..."} to loginDelegate.
                            case XLN_FACEBOOK_STATE_TOKEN:
                                if (loginDelegate != null) {
                                    JSONObject resultJsonObject = new JSONObject();
                                    try {
                                        resultJsonObject.put("token", AccessToken.getCurrentAccessToken().getToken());
                                    } catch (JSONException jsonException) {
                                        jsonException.printStackTrace();
                                    }
                                    loginDelegate.loginSucceedCB(resultJsonObject.toString());
                                }
                                break;
                        }

                    }

                    @Override
                    public void onCancel() {

                        // Cancel routes by mode just as success does. Login and token modes share
                        // loginDelegate, binding uses bindingDelegate, and an unset delegate makes
                        // the event silent.
                        switch (curState) {
                            case XLN_FACEBOOK_STATE_LOGIN:
                                if (loginDelegate != null) {
                                    loginDelegate.loginErrorCB(XLNConfig.XLN_FACEBOOK_LOGIN_CANCEL, "facebook user cancel");
                                }
                                break;
                            case XLN_FACEBOOK_STATE_BINDING:
                                if (bindingDelegate != null) {
                                    bindingDelegate.loginErrorCB(XLNConfig.XLN_FACEBOOK_LOGIN_CANCEL, "facebook user cancel");
                                }
                                break;
                            case XLN_FACEBOOK_STATE_TOKEN:
                                if (loginDelegate != null) {
                                    loginDelegate.loginErrorCB(XLNConfig.XLN_FACEBOOK_LOGIN_CANCEL, "facebook user cancel");
                                }
                                break;
                        }

                    }

                    @Override
                    public void onError(FacebookException e) {

                        // Same routing as onCancel, but with the failed code and the SDK
                        // exception's message.
                        switch (curState) {
                            case XLN_FACEBOOK_STATE_LOGIN:
                                if (loginDelegate != null) {
                                    loginDelegate.loginErrorCB(XLNConfig.XLN_FACEBOOK_LOGIN_FAILED, e.getMessage());
                                }
                                break;
                            case XLN_FACEBOOK_STATE_BINDING:
                                if (bindingDelegate != null) {
                                    bindingDelegate.loginErrorCB(XLNConfig.XLN_FACEBOOK_LOGIN_FAILED, e.getMessage());
                                }
                                break;
                            case XLN_FACEBOOK_STATE_TOKEN:
                                if (loginDelegate != null) {
                                    loginDelegate.loginErrorCB(XLNConfig.XLN_FACEBOOK_LOGIN_FAILED, e.getMessage());
                                }
                                break;
                        }

                    }
                });

        // Outcomes of both link and photo shares arrive here, since both show the one dialog from
        // getInstanceShareDialog.
        getInstanceShareDialog().registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (shareDelegate != null) {
                    shareDelegate.ShareSucceedCB();
                }
            }

            @Override
            public void onCancel() {
                if (shareDelegate != null) {
                    shareDelegate.ShareErrorCB(XLNConfig.XLN_FACEBOOK_SHARE_CANCEL);
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (shareDelegate != null) {
                    shareDelegate.ShareErrorCB(XLNConfig.XLN_FACEBOOK_SHARE_FAILED);
                    XLNLogger.e("XLNFacebook", error.toString());
                }
            }
        });

    }

    /**
     * Built lazily on the activity current at the first call and then reused; a later activity
     * change does not rebuild it.
     */
    public ShareDialog getInstanceShareDialog() {
        if (shareDialog == null) {
            synchronized (GZFacebook.class) {
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(XLNUnityAndroidLib.getActivity());
                }
            }
        }

        return shareDialog;
    }

    /**
     * Double-checked lazy creation on the class lock. The volatile field lets the unlocked first
     * check see a complete object.
     */
    public static GZFacebook sharedInstance() {

        if (null == instance) {
            synchronized (GZFacebook.class) {
                if (null == instance) {
                    instance = new GZFacebook();
                }

            }
        }

        return instance;
    }

    /**
     * Lazily creates the manager without locking. Both GZFaceBookInit and GZFacebookActivityResult
     * go through it, so results reach the manager the callbacks were registered on.
     */
    public CallbackManager getCallBackManager() {
        if (null == callbackManager) {
            callbackManager = CallbackManager.Factory.create();
        }

        return callbackManager;
    }

    /**
     * The host activity must pass its onActivityResult arguments here, and the manager dispatches
     * them to the login or share callback.
     */
    public void GZFacebookActivityResult(int requestCode, int resultCode, Intent data) {
        getCallBackManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the current Facebook token to the login URL. On success it stores the returned session
     * token before reporting to loginDelegate.
     */
    private void GZLoginFacebookConnection() {

        XLNConnection xlnConnection = new XLNConnection();
        xlnConnection.setResponseNeedDecrypt(false);

        JSONObject bodyJsonObject = new JSONObject();
        try {

            bodyJsonObject.put("account_type", 5);
            bodyJsonObject.put("app_id", GZLogin.sharedInstance().getAppId());
            bodyJsonObject.put("app_type", "app");
            bodyJsonObject.put("client_type", GZLogin.sharedInstance().getClinetType());
            bodyJsonObject.put("client_id", XLNDevice.getSavedUUID());

            bodyJsonObject.put("token", AccessToken.getCurrentAccessToken().getToken());
            // A null clientInfo becomes an empty object, so the client_info key is always present
            // in the body.
            bodyJsonObject.put("client_info", clientInfo == null ? new JSONObject() : clientInfo);

        } catch (JSONException joe) {
            joe.printStackTrace();
        }

        xlnConnection.connectionDataWithUrl(GZLogin.sharedInstance().getLoginUrl(), bodyJsonObject.toString(), null, new XLNConnectionDataDelegate(){
            @Override
            public void onConnectionOver(String data) {
                String tokenValue = "";
                // Only a default. Every path that reaches the code check below has read code from
                // the reply.
                int code = XLNConfig.XLN_ERROR_NORESPONSE;
                try {
                    JSONObject response = new JSONObject(data);
                    code = response.getInt("code");
                    // The token is read only for code 0. A missing data or token field then throws
                    // and is reported as an unparseable reply, even though the server said
                    // success.
                    if (code == 0) {
                        JSONObject jsonData = response.getJSONObject("data");
                        tokenValue = jsonData.getString("token");
                    }

                } catch (JSONException e) {
                    // Non-JSON text or a missing integer code field ends the request here with the
                    // no-response code and a fixed message.
                    e.printStackTrace();
                    if (loginDelegate != null) {
                        loginDelegate.loginErrorCB(XLNConfig.XLN_ERROR_NORESPONSE , "用户中心返回内容不是Json, 解析失败。");
                    }
                    return;
                }

                // Example: the reply {"code":0,"data":{"token":"abc"}} stores {"token":"abc"}
                // through XLNUtil.saveInfoDict and passes the whole reply string to
                // loginSucceedCB. A reply of {"code":7} passes 7 and the raw reply to
                // loginErrorCB.
                if (code == 0) {

                    JSONObject tokenJsonObject = new JSONObject();
                    try {
                        tokenJsonObject.put("token", tokenValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    XLNUtil.saveInfoDict(tokenJsonObject);
                    if (loginDelegate != null) {
                        loginDelegate.loginSucceedCB(data);
                    }

                } else {
                    if (loginDelegate != null) {
                        loginDelegate.loginErrorCB(code , data);
                    }
                }
            }

            @Override
            public void onConnectionOverError(int errorCode) {
                if (loginDelegate != null) {
                    loginDelegate.loginErrorCB(errorCode  , "联网失败");
                }
            }
        });
    }

    /**
     * Links a Facebook token to the account whose token GZLogin holds. Unlike login, it stores
     * nothing and reports only to bindingDelegate.
     */
    private void GZBindingFacebookConnection(String token) {

        XLNConnection xlnConnection = new XLNConnection();
        xlnConnection.setResponseNeedDecrypt(false);

        JSONObject bodyJsonObject = new JSONObject();
        try {
            bodyJsonObject.put("token", GZLogin.sharedInstance().getToken());
            bodyJsonObject.put("account_type", 5);
            bodyJsonObject.put("app_id", GZLogin.sharedInstance().getAppId());
            bodyJsonObject.put("app_type", "app");
            bodyJsonObject.put("other_token", token);
            bodyJsonObject.put("client_info", clientInfo == null ? new JSONObject() : clientInfo);
        } catch (JSONException joe) {
            joe.printStackTrace();
        }

        xlnConnection.connectionDataWithUrl(GZLogin.sharedInstance().getBindingUrl(), bodyJsonObject.toString(), null, new XLNConnectionDataDelegate() {
            @Override
            public void onConnectionOver(String data) {

                // Only code is read from the reply, so any JSON with an integer code counts as
                // parsed; the raw reply goes to the delegate in both outcomes.
                int code = XLNConfig.XLN_ERROR_NORESPONSE;
                try {
                    JSONObject response = new JSONObject(data);
                    code = response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (bindingDelegate != null) {
                        bindingDelegate.loginErrorCB(XLNConfig.XLN_ERROR_NORESPONSE , "用户中心返回内容不是Json, 解析失败。");
                    }

                    return;
                }

                if (code == 0) {
                    if (bindingDelegate != null) {
                        bindingDelegate.loginSucceedCB(data);
                    }
                } else {
                    if (bindingDelegate != null) {
                        bindingDelegate.loginErrorCB(code , data);
                    }
                }
            }

            @Override
            public void onConnectionOverError(int errorCode) {
                if (bindingDelegate != null) {
                    bindingDelegate.loginErrorCB(errorCode  , "联网失败");
                }
            }
        });
    }

    /**
     * Mode, delegate and clientInfo are set before the SDK login starts, because the login
     * callback reads them when the result arrives.
     */
    public void GZFaceBookLogin(JSONObject clientInfo, GZLogin.GZLoginCallBack loginDelegate) {
        curState = XLN_FACEBOOK_STATE_LOGIN;
        this.loginDelegate = loginDelegate;
        this.clientInfo = clientInfo;
        // Clears any current token before asking the SDK for a new one; this does nothing before
        // GZFaceBookInit.
        GZFaceBookLogout();
        LoginManager.getInstance().logInWithReadPermissions(XLNUnityAndroidLib.getActivity(), Arrays.asList("public_profile"));
    }

    /**
     * Leaves clientInfo unchanged, since token mode never contacts the server.
     */
    public void getFacebookAccessToken(GZLogin.GZLoginCallBack loginDelegate) {
        curState = XLN_FACEBOOK_STATE_TOKEN;
        this.loginDelegate = loginDelegate;
        GZFaceBookLogout();
        LoginManager.getInstance().logInWithReadPermissions(XLNUnityAndroidLib.getActivity(), Arrays.asList("public_profile"));
    }

    /**
     * Sets the SDK's current token to null; before GZFaceBookInit it does nothing.
     */
    public void GZFaceBookLogout() {
        if (isInit) {
            AccessToken.setCurrentAccessToken(null);
        }
    }

    /**
     * Same sequence as GZFaceBookLogin, but in binding mode with its own delegate, so
     * loginDelegate is left untouched.
     */
    public void GZFaceBookBinding(JSONObject clientInfo, GZLogin.GZLoginCallBack bindingDelegate) {
        curState = XLN_FACEBOOK_STATE_BINDING;
        this.bindingDelegate = bindingDelegate;
        this.clientInfo = clientInfo;
        GZFaceBookLogout();
        LoginManager.getInstance().logInWithReadPermissions(XLNUnityAndroidLib.getActivity(), Arrays.asList("public_profile"));
    }

    /**
     * Shares a link with a quote through the shared dialog. The outcome comes back through the
     * share callback registered in GZFaceBookInit.
     */
    public void GZFaceBookShare(String contentUrl, String quoteString, GZFacebookShareDelegate shareDelegate) {

        this.shareDelegate = shareDelegate;

        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(contentUrl)).setQuote(quoteString).build();
        getInstanceShareDialog().show(content);

    }

    /**
     * Reads the image at filePath into a Bitmap and shares it with the caption. A path that cannot
     * be opened reports a share failure at once and shows no dialog.
     */
    public void GZFaceBookShareWithPhoto(String filePath, String caption, GZFacebookShareDelegate shareDelegate) {

        this.shareDelegate = shareDelegate;

        FileInputStream stream = null;
        try {
            stream = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (shareDelegate != null) {
                shareDelegate.ShareErrorCB(XLNConfig.XLN_FACEBOOK_SHARE_FAILED);
            }
            return;
        }
        // The stream is closed right after decoding, since only the decoded Bitmap goes into the
        // share content.
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).setCaption(caption).build();
        SharePhotoContent photoContent = new SharePhotoContent.Builder().addPhoto(photo).build();
        getInstanceShareDialog().show(photoContent);
    }


    /**
     * Shows an invite only when AppInviteDialog.canShow() allows it and otherwise returns
     * silently; no delegate is told in either case.
     */
    public void GZFaceBookAppInvitation(String applinkUrl, String previewImageUrl){
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(applinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            AppInviteDialog.show(XLNUnityAndroidLib.getActivity(), content);
        }
    }

    /**
     * Implemented by callers of the share methods. ShareErrorCB receives the cancel or failed code
     * from XLNConfig.
     */
    public interface GZFacebookShareDelegate {
        void ShareSucceedCB();

        void ShareErrorCB(int error_code);
    }
}
