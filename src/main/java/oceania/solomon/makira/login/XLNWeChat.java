/*
 * Wraps the WeChat OpenSDK for login and sharing behind one process-wide instance.
 * initWeChatSDKWithAppId stores the app id, URLs and game id and registers the IWXAPI that login
 * uses. The share methods instead build their own IWXAPI from GZLogin's WeChat app id on each
 * call. loginWeChat and autoLogin are both guarded by WechatisBusy. loginWeChat sends an auth
 * request to the WeChat app, while autoLogin sends a token saved in XLNUtil's info dictionary to
 * the server through XLNConnectionWeChatLogin. In this class, only the early failures clear the
 * busy flag.
 */
package oceania.solomon.makira.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

import oceania.solomon.makira.XLNConfig;
import oceania.solomon.makira.XLNUnityAndroidLib;
import oceania.solomon.makira.XLNUtil;
import oceania.solomon.makira.connection.XLNConnectionWeChatLogin;
import oceania.solomon.makira.newGZ.GZLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class XLNWeChat {
    /**
     * Volatile so that the double-checked locking in sharedInstance never sees a half-built
     * instance.
     */
    private static volatile XLNWeChat instance=null;
    private String appId;//wechat登入用
    private String secret;
    private String loginUrl;
    private String bindingUrl;
    private int gameId;
    private XLNWeChatLoginDelegate loginDelegate;
    private XLNWeChatShareDelegate shareDelegate;
    /**
     * Set only by initWeChatSDKWithAppId. requestToLoginWeChat dereferences it, so init must run
     * before loginWeChat.
     */
    private IWXAPI api;
    public int myClientType;
    /**
     * Set before any login attempt. While it is true, both login entry points reject new attempts
     * with XLN_WECHAT_LOGIN_ISBUSY.
     */
    public boolean WechatisBusy = false;
    public String getAppId() {
        return appId;
    }
    public void setAppId(String appId) {
        this.appId = appId;
    }
    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    //建立Wechat物件
    public static XLNWeChat sharedInstance() {
        if (instance == null)
        {
            synchronized (XLNWeChat.class)
            {
                if (instance == null)
                {
                    instance = new XLNWeChat();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so sharedInstance is the only way to get an instance.
     */
    private XLNWeChat() {}

    public XLNWeChatLoginDelegate getLoginDelegate() {
        return loginDelegate;
    }

    public void setLoginDelegate(XLNWeChatLoginDelegate loginDelegate) {
        this.loginDelegate = loginDelegate;
    }

    public XLNWeChatShareDelegate getShareDelegate() {
        return shareDelegate;
    }

    public void setShareDelegate(XLNWeChatShareDelegate shareDelegate) {
        this.shareDelegate = shareDelegate;
    }

    //Wechat init
    public void initWeChatSDKWithAppId(String appId,String loginUrl,String bindingUrl,int gameId) {
        this.appId = appId;
        this.loginUrl = loginUrl;
        this.bindingUrl = bindingUrl;
        this.gameId = gameId;
        api = WXAPIFactory.createWXAPI(XLNUnityAndroidLib.getActivity(),this.appId,true);
        api.registerApp(this.appId);
    }

    //Wechat login
    public void loginWeChat(int clientType) {
        // The client type is recorded even when the call is then rejected as busy.
        this.myClientType = clientType;
        if (WechatisBusy) {
            if (this.loginDelegate != null) {
                this.loginDelegate.weChatLoginErrorInfo(XLNConfig.XLN_WECHAT_LOGIN_ISBUSY);
            }
            return;
        }else {
            WechatisBusy = true;
            requestToLoginWeChat();
        }
    }


    public void autoLogin(int clientType){
        this.myClientType=clientType;
        if (WechatisBusy) {
            if (this.loginDelegate != null) {
                this.loginDelegate.weChatLoginErrorInfo(XLNConfig.XLN_WECHAT_LOGIN_ISBUSY);
            }
            return;
        }else{
            WechatisBusy = true;
            // The token comes from the key "Token" of the saved info dictionary. If the dictionary
            // is missing or lacks that key, the busy flag is cleared and XLN_WECHAT_AUTOLOGINERROR
            // is reported. A JSONException from getString is only printed.
            JSONObject object = XLNUtil.getInfoDict();
            String wechatToken = null;
            if(object!=null&&object.has("Token")){
                try {
                    wechatToken = object.getString("Token");
                    if(wechatToken != null){
                        new XLNConnectionWeChatLogin().requestToServerWithToken(wechatToken,this.myClientType,1);
                    }else {
                        WechatisBusy = false;
                        if (this.loginDelegate != null) {
                            this.loginDelegate.weChatLoginErrorInfo(XLNConfig.XLN_WECHAT_AUTOLOGINERROR);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }else {
                WechatisBusy = false;
                if (this.loginDelegate != null) {
                    this.loginDelegate.weChatLoginErrorInfo(XLNConfig.XLN_WECHAT_AUTOLOGINERROR);
                }
            }

        }

    }

    /**
     * Asks the installed WeChat app for authorization with the snsapi_userinfo scope; the reply
     * comes back outside this class. If WeChat is not installed, the busy flag is cleared and
     * XLN_WECHAT_NOT_INSTALL is reported.
     */
    public void requestToLoginWeChat(){
        if(api.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
        }else{
            //沒裝微信的錯誤delegate

            WechatisBusy = false;
            if(this.loginDelegate!=null){
                this.loginDelegate.weChatLoginErrorInfo(XLNConfig.XLN_WECHAT_NOT_INSTALL);
            }
        }
    }

    /**
     * Deletes the saved info dictionary that autoLogin reads. After this, autoLogin finds no token
     * and reports XLN_WECHAT_AUTOLOGINERROR.
     */
    public void logoutWeChat(){
        XLNUtil.deleteInfoDict();
    }
    //SHARE
    //share web
    public void shareToWeChat(String title,String description,String thumb, String webpageUrl,int shareScene) {
        IWXAPI api = WXAPIFactory.createWXAPI(XLNUnityAndroidLib.getActivity(),
                GZLogin.sharedInstance().getWxAppId(), true);
        api.registerApp(GZLogin.sharedInstance().getWxAppId());
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        // The thumbnail is added only when the file exists and decodes; otherwise the page is
        // shared without one.
        File thumbF = new File(thumb);
        if (thumbF.exists()) {
            Bitmap thumbImage = BitmapFactory.decodeFile(thumb);
            if (thumbImage != null) {
                msg.thumbData = bmpToByteArray(thumbImage, true);
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webPage");
        req.message = msg;
        // Only shareScene 1 selects a chat session. Any other value, such as 0 or 2, posts to the
        // timeline.
        req.scene =  (shareScene == 1 ) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    //share image
    public void shareToWeChatWithImage(String imagePath,int shareScene) {
        IWXAPI api = WXAPIFactory.createWXAPI(XLNUnityAndroidLib.getActivity(),
                GZLogin.sharedInstance().getWxAppId(), true);
        api.registerApp(GZLogin.sharedInstance().getWxAppId());

        // A missing or undecodable file makes the method return without sending anything and
        // without calling any delegate.
        Bitmap bmp = null;
        File bmpF = new File(imagePath);
        if (bmpF.exists()) {
            bmp = BitmapFactory.decodeFile(imagePath);
        }
        if (bmp == null) {
            return;
        }
        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        int THUMB_SIZE = 120;
        // Scales the thumbnail to a width of 120 and keeps the aspect ratio; the cast truncates.
        // For a 1080x1920 image, 120 / 1080 * 1920 = 213.33, so the thumbnail is 120x213.
        int height = (int)(THUMB_SIZE / (float)bmp.getWidth() * bmp.getHeight());
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, height, true);
        // The full image is recycled once the thumbnail exists. The thumbnail itself is recycled
        // inside bmpToByteArray.
        bmp.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = (shareScene == 1 ) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    //text
    public void shareToWeChatWithText(String text,int shareScene) {
        IWXAPI api = WXAPIFactory.createWXAPI(XLNUnityAndroidLib.getActivity(),
                GZLogin.sharedInstance().getWxAppId(), true);
        api.registerApp(GZLogin.sharedInstance().getWxAppId());
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The same text is used both as the shared object and as the message description.
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction =buildTransaction("text");
        req.message = msg;
        req.scene = shareScene == 1  ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    //bitmap encode to PNG bytes
    private static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Tags a request with its kind plus the current time in milliseconds, giving "img" followed by
     * the millisecond count; a null type gives the milliseconds alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
