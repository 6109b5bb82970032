/*
 * Wraps the Facebook SDK login and sharing behind one process-wide instance. initFaceBook stores
 * the login and binding URLs, creates the single CallbackManager, and registers one login callback
 * and one share callback on it. The host activity must pass its onActivityResult to
 * onFacebookActivityResult, or neither callback fires. faceBookLogin and faceBookBinding clear the
 * current token and start the same read-permission login. They differ only in curState, which the
 * login callback reads to either send the token to the server through XLNConnectionFacebookLogin
 * or post a binding request to bindingUrl. Outcomes are reported through whichever login and share
 * delegates are set at that moment; with no delegate set, the event is dropped.
 */
package oceania.solomon.makira.login;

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
import oceania.solomon.makira.XLNLogin;
import oceania.solomon.makira.XLNUnityAndroidLib;
import oceania.solomon.makira.connection.XLNConnection;
import oceania.solomon.makira.connection.XLNConnectionDelegate;
import oceania.solomon.makira.connection.XLNConnectionFacebookLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class XLNFacebook {
    /**
     * Values of curState. The login callback switches on them to choose between a server login and
     * an account binding.
     */
    private static final int XLN_FACEBOOK_STATE_LOGIN = 0;
    private static final int XLN_FACEBOOK_STATE_BINDING = 1;
    /**
     * Volatile so that the double-checked locking in sharedInstance never sees a half-built
     * instance.
     */
    private static volatile XLNFacebook instance=null;
    private String mLoginUrl;//LoginURL
    private XLNFacebookLoginDelegate logindelegate;
    private XLNFacebookShareDelegate sharedelegate;
    /**
     * Created lazily and then reused. The login callback, the share callback and
     * onFacebookActivityResult must all use this same object, or results are routed nowhere.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Recorded by faceBookLogin and read later in the login callback, where it is passed to the
     * server request.
     */
    private int mClientType;
    /**
     * Static and read only when a result arrives, so whichever of faceBookLogin or faceBookBinding
     * ran last decides how that result is handled.
     */
    private static int curState;
    private String bindingUrl;
    /**
     * Set by initFaceBook; before that, faceBookLogout leaves the SDK token alone.
     */
    private boolean isInit = false;
    /**
     * Must run before any login, binding or share, because it registers the callbacks those flows
     * report through. It also resets curState to the login path.
     */
    public void initFaceBook(final String loginUrl, final String bindingUrl) {
        isInit = true;
        curState = XLN_FACEBOOK_STATE_LOGIN;
        //loginurl
        setLoginUrl(loginUrl);
        //平台綁定URL
        setBindingUrl(bindingUrl);
        //callbackmanager設置
        getCallBackManager();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The SDK has already stored the new token, so it is read back from
                        // AccessToken rather than from loginResult. A JSONException while building
                        // the request is only printed, and no delegate hears of it.
                        try {
                            switch (curState) {
                                case XLN_FACEBOOK_STATE_LOGIN:
                                    new XLNConnectionFacebookLogin().requestToServerWithToken(
                                            AccessToken.getCurrentAccessToken().getToken(),
                                            AccessToken.getCurrentAccessToken().getUserId(),
                                            mClientType,
                                            1);
                                    break;
                                case XLN_FACEBOOK_STATE_BINDING:
                                    bindingFacebookConnection(AccessToken.getCurrentAccessToken().getToken());
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // In either state a cancel is reported as XLN_FACEBOOK_LOGIN_CANCEL. It
                        // goes to faceBookLoginErrorInfo when logging in and to
                        // bindingFacebookFail when binding.
                        switch (curState) {
                            case XLN_FACEBOOK_STATE_LOGIN:
                                if (logindelegate != null) {
                                    logindelegate.faceBookLoginErrorInfo(XLNConfig.XLN_FACEBOOK_LOGIN_CANCEL);
                                }
                                break;
                            case XLN_FACEBOOK_STATE_BINDING:
                                if (logindelegate != null) {
                                    logindelegate.bindingFacebookFail(XLNConfig.XLN_FACEBOOK_LOGIN_CANCEL);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {

                        // Same routing as onCancel but with XLN_FACEBOOK_LOGIN_FAILED. The
                        // exception itself is not passed on.
                        switch (curState) {
                            case XLN_FACEBOOK_STATE_LOGIN:
                                if (logindelegate != null) {
                                    logindelegate.faceBookLoginErrorInfo(XLNConfig.XLN_FACEBOOK_LOGIN_FAILED);
                                }
                                break;
                            case XLN_FACEBOOK_STATE_BINDING:
                                if (logindelegate != null) {
                                    logindelegate.bindingFacebookFail(XLNConfig.XLN_FACEBOOK_LOGIN_FAILED);
                                }
                                break;
                        }
                    }
                });
        // Creating the dialog here needs XLNUnityAndroidLib.getActivity() to be available during
        // init. Every dialog share reports through this callback.
        getInstanceShareDialog().registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (sharedelegate != null) {
                    sharedelegate.facebookShareSuccess();
                }
            }

            @Override
            public void onCancel() {
                if (sharedelegate != null) {
                    sharedelegate.facebookShareFail(XLNConfig.XLN_FACEBOOK_SHARE_CANCEL);
                }
            }

            @Override
            public void onError(FacebookException error) {
                // The error is logged only when a share delegate is set.
                if (sharedelegate != null) {
                    sharedelegate.facebookShareFail(XLNConfig.XLN_FACEBOOK_SHARE_FAILED);
                    XLNLogger.e("XLNFacebook", error.toString());
                }
            }
        });
    }

    //单例化XLNFacebook
    public static XLNFacebook sharedInstance() {
        // Double-checked locking: the lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (XLNFacebook.class) {
                if (instance == null) {
                    instance = new XLNFacebook();
                }
            }
        }
        return instance;
    }


    public String getLoginUrl() {
        return mLoginUrl;
    }

    public void setLoginUrl(String mLoginUrl) {
        this.mLoginUrl = mLoginUrl;
    }

    public void setLoginDelegate(XLNFacebookLoginDelegate delegate) {
        this.logindelegate = delegate;
    }

    public XLNFacebookLoginDelegate getLoginDelegate() {
        return this.logindelegate;
    }

    public void setShareDelegate(XLNFacebookShareDelegate delegate) {
        this.sharedelegate = delegate;
    }

    public XLNFacebookShareDelegate getShareDelegate() {
        return this.sharedelegate;
    }

    public CallbackManager getCallBackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    /**
     * Every Facebook activity result must pass through here; it is what triggers the callbacks
     * registered in initFaceBook.
     */
    public void onFacebookActivityResult(int requestCode, int resultCode, Intent data) {
        this.getCallBackManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Built once from whatever activity is current at the first call, then reused. It locks on the
     * class, the same monitor as sharedInstance.
     */
    public ShareDialog getInstanceShareDialog() {
        if (shareDialog == null) {
            synchronized (XLNFacebook.class) {
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(XLNUnityAndroidLib.getActivity());
                }
            }
        }
        return shareDialog;
    }

    /**
     * The state is set before the login starts, so the callback sends the token to the server. The
     * old token is cleared first so that the SDK asks again instead of reusing a session.
     */
    public void faceBookLogin(int clientType) {
        curState = XLN_FACEBOOK_STATE_LOGIN;
        mClientType = clientType;
        //清除facebook token
        faceBookLogout();
        LoginManager.getInstance().logInWithReadPermissions(XLNUnityAndroidLib.getActivity(), Arrays.asList("public_profile"));
    }

    /**
     * Does nothing until initFaceBook has run.
     */
    public void faceBookLogout() {
        if (isInit) {
            AccessToken.setCurrentAccessToken(null);
        }
    }

    /**
     * Uses the same login flow as faceBookLogin, but the binding state makes the success callback
     * call bindingFacebookConnection instead.
     */
    public void faceBookBinding() {
        curState = XLN_FACEBOOK_STATE_BINDING;
        //清除token
        faceBookLogout();
        LoginManager.getInstance().logInWithReadPermissions(XLNUnityAndroidLib.getActivity(), Arrays.asList("public_profile"));
    }

    /**
     * Posts the Facebook token together with the saved device UUID and channel id to the binding
     * URL. If a put throws, the later fields are missing, but the request is still sent. On
     * success the response body is ignored and only bindingFacebookSuccess is called; on failure
     * the connection's own error code is passed to bindingFacebookFail.
     */
    private void bindingFacebookConnection(String token) {
        String url = XLNFacebook.sharedInstance().getBindingUrl();
        JSONObject object = new JSONObject();
        try {
            object.put("FacebookToken",token);
            object.put("UUID", XLNDevice.getSavedUUID());
            object.put("ClientType", 0);
            object.put("DeviceType", 1);
            object.put("ChannelID", XLNLogin.sharedInstance().getChannelId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        XLNConnection connection = new XLNConnection();
        // The binding response is decrypted before onConnectionOver receives it.
        connection.setResponseNeedDecrypt(true);
        connection.connectionWithUrl(url, object.toString(), null, new XLNConnectionDelegate() {
            @Override
            public void onConnectionOver(JSONObject responseJson)
                    throws JSONException {
                if (logindelegate != null) {
                    logindelegate.bindingFacebookSuccess();
                }
            }

            @Override
            public void onConnectionOverError(int errorCode) {
                if (logindelegate != null) {
                    logindelegate.bindingFacebookFail(errorCode);
                }
            }
        });

    }

    //分享内容
    public void faceBookShare(String fbAppShareURl, String message) {
        // The message goes in as the link's quote. The outcome arrives through the share callback
        // registered in initFaceBook.
        ShareLinkContent content= new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(fbAppShareURl))
                .setQuote(message)
                .build();
        getInstanceShareDialog().show(content);
    }

    /**
     * picPath is a local file path. If it cannot be opened, the share delegate hears 70002 and
     * nothing is shared. The stream is closed once decoded.
     */
    public void faceBookShareWithPhoto(String picPath, String message) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(picPath);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (sharedelegate != null) {
                sharedelegate.facebookShareFail(XLNConfig.XLN_FACEBOOK_SHARE_FAILED);
            }
            return;
        }
        // The whole image is decoded before the stream is closed, so closing it right after is
        // enough.
        Bitmap picBitMap = BitmapFactory.decodeStream(fis);
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(picBitMap)
                .setCaption(message)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        getInstanceShareDialog().show(content);
    }

    /**
     * When AppInviteDialog.canShow() is false, nothing is shown and no delegate is told.
     */
    public void faceBookAppInvitation(String appLinkUrl, String previewImageUrl) {
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            AppInviteDialog.show(XLNUnityAndroidLib.getActivity(), content);
        }
    }

    public String getBindingUrl() {
        return bindingUrl;
    }

    public void setBindingUrl(String bindingUrl) {
        this.bindingUrl = bindingUrl;
    }
}
