/*
 * Wraps the Yuni SDK in one shared instance that registers the app, shares an image or a link, and
 * signs the user in. Both share methods report to whichever share delegate XLNShare holds when the
 * SDK's callback fires. Status 200 means success there, and any other status is passed on as the
 * failure code. Sign-in reports to the callback it is given, after unwrapping the auth payload's
 * data field when it parses.
 */
package oceania.solomon.makira.newGZ.thirdparty;

import android.graphics.BitmapFactory;

import com.uneed.yunisdk.AuthCallback;
import com.uneed.yunisdk.ShareCallback;
import com.uneed.yunisdk.YuniSDK;
import com.uneed.yunisdk.bean.AuthResult;
import com.uneed.yunisdk.bean.ShareInfo;
import com.uneed.yunisdk.bean.ShareInfoType;
import com.uneed.yunisdk.bean.ShareResult;

import java.io.File;

import oceania.solomon.makira.XLNShare;
import oceania.solomon.makira.XLNUnityAndroidLib;
import oceania.solomon.makira.newGZ.GZLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class GZYuni {

    // 单例实例
    volatile private static GZYuni instance = null;

    /**
     * This uses the same double-checked locking as the WeChat wrapper: volatile together with the
     * inner null check prevents a second instance from being created under a race.
     */
    public static GZYuni sharedInstance() {
        if (instance == null) {
            synchronized (GZYuni.class) {
                if (instance == null) {
                    instance = new GZYuni();
                }
            }
        }
        return instance;
    }

    public void registerAppWithAppid(String appId, String appKey) {
        YuniSDK.registerApp(XLNUnityAndroidLib.getActivity(), appId, appKey);
    }

    public void shareToYuniWithImage(String imgPath) {
        ShareInfo info = new ShareInfo();
        info.type = ShareInfoType.Image.mValue;

        // If no file exists at the path, info.image stays unset and the share request is still
        // sent.
        if (new File(imgPath).exists()) {
            info.image = BitmapFactory.decodeFile(imgPath);
        }

        // Only the image share catches exceptions thrown by the SDK call, and it turns them into
        // shareFail(-1001).
        try {
            YuniSDK.share(XLNUnityAndroidLib.getActivity(), info, new ShareCallback() {
                @Override
                public void callback(ShareResult shareResult) {
                    if(shareResult.status == 200) {
                        // The delegate is looked up when the callback runs, so a delegate set
                        // after the share started still receives the result.
                        if (XLNShare.sharedInstance().getDelegate() != null) {
                            XLNShare.sharedInstance().getDelegate().shareSuccess();
                        }
                    } else {
                        if (XLNShare.sharedInstance().getDelegate() != null) {
                            XLNShare.sharedInstance().getDelegate().shareFail(shareResult.status);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (XLNShare.sharedInstance().getDelegate() != null) {
                XLNShare.sharedInstance().getDelegate().shareFail(-1001);
            }
        }
    }

    public void shareToYuniWithTitle(String title, String desc, String url) {
        ShareInfo info = new ShareInfo();
        info.type = ShareInfoType.Link.mValue;
        info.title = title;
        info.desc = desc;
        info.url = url;

        // This call has no try/catch, so an exception from the SDK call propagates to the caller
        // instead of reaching the share delegate.
        YuniSDK.share(XLNUnityAndroidLib.getActivity(), info, new ShareCallback() {
            @Override
            public void callback(ShareResult shareResult) {
                if(shareResult.status == 200) {
                    if (XLNShare.sharedInstance().getDelegate() != null) {
                        XLNShare.sharedInstance().getDelegate().shareSuccess();
                    }
                } else {
                    if (XLNShare.sharedInstance().getDelegate() != null) {
                        XLNShare.sharedInstance().getDelegate().shareFail(shareResult.status);
                    }
                }
            }
        });
    }

    /**
     * The delegate is final so the anonymous callback can capture it.
     */
    public void loginYuni(final GZLogin.GZLoginCallBack delegate) {
        YuniSDK.auth(new AuthCallback() {
            @Override
            public void callback(AuthResult authResult) {
                if (authResult.status == 200) {
                    if (delegate != null) {
                        String resultData;
                        try {
                            // Raw data such as {"data":{"uid":1}} yields just {"uid":1}. If the
                            // raw text is not JSON or has no data key, get throws and the whole
                            // raw string is passed on instead.
                            JSONObject authResultDetail = new JSONObject(authResult.getRawData());
                            resultData = authResultDetail.get("data").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            resultData = authResult.getRawData();
                        }
                        delegate.loginSucceedCB(resultData);
                    }
                } else {
                    if (delegate != null) {
                        // On any status other than 200, the SDK's status and message are forwarded
                        // unchanged.
                        delegate.loginErrorCB(authResult.status, authResult.getMessage());
                    }
                }
            }
        });
    }


}
