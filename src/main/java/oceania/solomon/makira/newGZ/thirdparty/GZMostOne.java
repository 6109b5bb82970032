/*
 * Wraps the MostOne SDK for authorization and sharing. registerApp initialises MConfigure with the
 * application and app key and should run before the other calls. getMostOneCode asks the installed
 * MostOne app for an authorization code and reports to the callback given with each call.
 * shareToMostOne builds image or web media and sends results through one shared listener to the
 * XLNShare delegate, not to a per-call callback.
 */
package oceania.solomon.makira.newGZ.thirdparty;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mostone.open.sdk.MAuthApi;
import com.mostone.open.sdk.MConfigure;
import com.mostone.open.sdk.ShareAction;
import com.mostone.open.sdk.listener.MAuthListener;
import com.mostone.open.sdk.listener.MShareListener;
import com.mostone.open.sdk.media.MImageData;
import com.mostone.open.sdk.media.MWebData;
import com.mostone.open.sdk.model.BeanMAuth;
import com.mostone.open.sdk.model.BeanMResp;

import java.io.File;

import oceania.solomon.makira.XLNConfig;
import oceania.solomon.makira.XLNShare;
import oceania.solomon.makira.XLNUnityAndroidLib;
import oceania.solomon.makira.newGZ.GZLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class GZMostOne {

    /**
     * Volatile for the double-checked locking in sharedInstance.
     */
    private volatile static GZMostOne instance;

    public static GZMostOne sharedInstance() {
        if (instance == null) {
            synchronized (GZMostOne.class) {
                if (instance == null) {
                    instance = new GZMostOne();
                }
            }
        }
        return instance;
    }

    public void registerApp(String appKey) {
        MConfigure.init(XLNUnityAndroidLib.getActivity().getApplication(), appKey);
    }

    /**
     * The state string is echoed back as stateCode in the success JSON. Only result codes -3, -2
     * and 0 are handled; any other code reports nothing to the callback.
     */
    public void getMostOneCode(String state, final GZLogin.GZLoginCallBack callBack) {
        if (MConfigure.isMOAppInstalled()) {
            BeanMAuth.Req req = new BeanMAuth.Req();
            req.state = state;
            MAuthApi.get(XLNUnityAndroidLib.getActivity()).sendAuth(req, new MAuthListener() {
                @Override
                public void onResult(BeanMAuth.Resp resp) {
                    switch (resp.resCode) {
                        case -3://通用错误
                            if (callBack != null) {
                                callBack.loginErrorCB(XLNConfig.XLN_LOGIN_MOSTONE_LOGIN_FAIL,"默往登陆失败");
                            }
                            break;
                        case -2://用户取消登陆
                            if (callBack != null) {
                                callBack.loginErrorCB(XLNConfig.XLN_LOGIN_MOSTONE_LOGIN_CANCEL,"默往用户取消登陆");
                            }
                            break;
                        case 0://授权成功
                            JSONObject resultObject = new JSONObject();
                            try {
                                // Success JSON has the form {"code": authCode, "stateCode":
                                // state}.
                                resultObject.put("code",resp.authCode);
                                resultObject.put("stateCode",resp.state);
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                            if (callBack != null) {
                                callBack.loginSucceedCB(resultObject.toString());
                            }
                            break;
                    }
                }
            });
        }else {
            // When the MostOne app is missing, no authorization is attempted and only this error
            // is reported.
            if (callBack != null) {
                callBack.loginErrorCB(XLNConfig.XLN_LOGIN_MOSTONE_NOT_INSTALL,"未安装默往");
            }
        }
    }

    /**
     * mediaType "101" shares the decoded image itself; any other value sends a web card whose link
     * type comes from shareType.
     */
    public void shareToMostOne(String title,String content, String imagePath,String androidJumpParam,String iosJumpParam,String weblink,String mediaType, int shareType) {
        MWebData webData = new MWebData();
        Bitmap bitmap = null;
        // If the image file does not exist, bitmap stays null. Web shares then go out without a
        // thumbnail, and mediaType "101" reports 24005 without sharing.
        if (new File(imagePath).exists()) {
            bitmap = BitmapFactory.decodeFile(imagePath);
            webData.thumbData = new MImageData(XLNUnityAndroidLib.getActivity(), bitmap);
        }

        // An image share has no media without a decoded bitmap, so it fails here before anything
        // is sent.
        if (mediaType.equals("101")) {
            if (bitmap == null) {
                if (XLNShare.sharedInstance().getDelegate() != null) {
                    XLNShare.sharedInstance().getDelegate().shareFail(XLNConfig.XLN_LOGIN_MOSTONE_SHARE_FAIL);
                }
                return;
            }

            MImageData imageData = new MImageData(XLNUnityAndroidLib.getActivity(), bitmap);
            new ShareAction(XLNUnityAndroidLib.getActivity()).withMedia(imageData).setCallBack(mShareListener).share();


        }else {

            webData.title = title;
            webData.content = content;
            // shareType 1 uses app jump parameters only, 2 uses only the web link, 3 sets both,
            // and any other value behaves like 1.
            switch (shareType) {
                case 1:
                    webData.androidJumpParam = androidJumpParam;
                    webData.iOSJumpParam = iosJumpParam;
                    webData.webType = MWebData.WebType.APP;
                    break;
                case 2:
                    webData.webLink = weblink;
                    webData.webType = MWebData.WebType.HTML5;
                    break;
                case 3:
                    webData.androidJumpParam = androidJumpParam;
                    webData.iOSJumpParam = iosJumpParam;
                    webData.webLink = weblink;
                    webData.webType = MWebData.WebType.HTML5AndAPP;
                    break;
                default:
                    webData.androidJumpParam = androidJumpParam;
                    webData.iOSJumpParam = iosJumpParam;
                    webData.webType = MWebData.WebType.APP;
                    break;
            }
            new ShareAction(XLNUnityAndroidLib.getActivity()).withMedia(webData).setCallBack(mShareListener).share();
        }
    }

    /**
     * Shared by every share call: 0 reports success, -2 reports cancel, -3 reports failure, and
     * other codes report nothing.
     */
    private MShareListener mShareListener = new MShareListener() {
        @Override
        public void onResult(BeanMResp resp) {
            switch (resp.resCode) {
                case 0: //分享成功
                    if (XLNShare.sharedInstance().getDelegate() != null) {
                        XLNShare.sharedInstance().getDelegate().shareSuccess();
                    }
                    break;
                case -2:
                    if (XLNShare.sharedInstance().getDelegate() != null) {
                        XLNShare.sharedInstance().getDelegate().shareFail(XLNConfig.XLN_LOGIN_MOSTONE_SHARE_CANCEL);
                    }
                    break;
                case -3:
                    if (XLNShare.sharedInstance().getDelegate() != null) {
                        XLNShare.sharedInstance().getDelegate().shareFail(XLNConfig.XLN_LOGIN_MOSTONE_SHARE_FAIL);
                    }
                    break;
            }
        }
    };
}
