/*
 * Wraps a second chat SDK's IDLAPI for sharing an image, plain text and a link with a scheme URL,
 * and for requesting an authorization whose answer comes back through the host activity.
 * registerDuoLiaoWithAppID must run first because the share and login methods dereference dlapi.
 * Each of those methods checks that the client app is installed: share failures go to XLNShare's
 * delegate, and login failures go to the given callback. Login is split in two: getDuoLiaoOpenId
 * stores the callback and sends the request, and onDuoLiaoActivityResult later builds the result
 * and calls the stored callback.
 */
package oceania.solomon.makira.newGZ.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.Log;

import com.qidalin.hy.dlshare.api.DLAPIFactory;
import com.qidalin.hy.dlshare.api.IDLAPI;
import com.qidalin.hy.dlshare.modelmsg.DLImageObject;
import com.qidalin.hy.dlshare.modelmsg.DLLinkObject;
import com.qidalin.hy.dlshare.modelmsg.DLMediaMessage;
import com.qidalin.hy.dlshare.modelmsg.DLTextObject;
import com.qidalin.hy.dlshare.modelmsg.SendAuth;
import com.qidalin.hy.dlshare.modelmsg.SendMessageToDL;

import java.io.File;

import oceania.solomon.makira.XLNConfig;
import oceania.solomon.makira.XLNShare;
import oceania.solomon.makira.XLNUnityAndroidLib;
import oceania.solomon.makira.newGZ.GZLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class GZDuoLiao {

    public static String TAG = "GZDuoLiao";

    /**
     * Volatile for the double-checked locking in sharedInstance.
     */
    private static volatile GZDuoLiao instance;

    //第三方SDK注册和实例化对象
    private IDLAPI dlapi = null;

    /**
     * Set only when an auth request is sent to an installed client. It is never cleared, so
     * onDuoLiaoActivityResult reports to the callback stored most recently.
     */
    GZLogin.GZLoginCallBack curLoginCallBack = null;

    public static GZDuoLiao sharedInstance() {
        if (instance == null) {
            synchronized (GZDuoLiao.class) {
                if (instance == null) {
                    instance = new GZDuoLiao();
                }
            }
        }

        return instance;
    }



    public void registerDuoLiaoWithAppID(String appid) {
        // Bound to the activity current at registration; calling again replaces the API with one
        // for the new app id.
        dlapi = DLAPIFactory.createDLAPI(XLNUnityAndroidLib.getActivity(), appid);

    }

    public void shareImageToDuoLiaoWithImage(String imagePath) {

        // The install check runs before the permission request, so a missing client never triggers
        // a permission dialog.
        if (!dlapi.isDLAppInstalled()) {
            if (XLNShare.sharedInstance().getDelegate() != null) {
                XLNShare.sharedInstance().getDelegate().shareFail(XLNConfig.XLN_DUOLIAO_NO_INSTALLED_ERROR); //170001: 多聊未安装
            }

            return;
        }

        //获取要分享的文件，读取文件路径
        GZCNChat.sharedInstance().getPermissions(); //获取权限

        Bitmap bmp = null;
        DLImageObject imgObj = null;
        File imageFile = new File(imagePath);

        // A missing file is only logged; no failure reaches the share delegate.
        if (!imageFile.exists()) {
            Log.e(TAG, "文件不存在: " + imagePath);

            return;
        } else {
            try {
                // Decodes at full size, unlike the halved decode in GZCNChat; a failed decode
                // gives a null bitmap, which goes into DLImageObject unchanged.
                bmp = BitmapFactory.decodeFile(imagePath);
                imgObj = new DLImageObject(bmp);
                DLMediaMessage msg = new DLMediaMessage();
                msg.mediaObject = imgObj;

                SendMessageToDL.Req req = new SendMessageToDL.Req();
                // Each message kind carries its own transaction tag: t_image here, t_text and
                // t_link below.
                req.transaction = "t_image";
                req.mediaMessage = msg;
                req.scene = 0;

                //分享
                dlapi.sendReq(req);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void shareLinkToDuoLiaoWithUrl(String urlString) {
        if (!dlapi.isDLAppInstalled()) {
            if (XLNShare.sharedInstance().getDelegate() != null) {
                XLNShare.sharedInstance().getDelegate().shareFail(XLNConfig.XLN_DUOLIAO_NO_INSTALLED_ERROR); //170001: 多聊未安装
            }

            return;
        }

        DLTextObject textObj = new DLTextObject();
        // The URL is sent as plain text, not wrapped in a link object.
        textObj.text = urlString;

        DLMediaMessage msg = new DLMediaMessage();
        msg.mediaObject = textObj;

        SendMessageToDL.Req req = new SendMessageToDL.Req();
        req.transaction = "t_text";
        req.mediaMessage = msg;
        req.scene = 0;

        dlapi.sendReq(req);


    }


    public void sendRoomInviteMessageWithTitle(String title, String desc, String shareUrl, String schemeUrl) {
        if (!dlapi.isDLAppInstalled()) {
            if (XLNShare.sharedInstance().getDelegate() != null) {
                XLNShare.sharedInstance().getDelegate().shareFail(XLNConfig.XLN_DUOLIAO_NO_INSTALLED_ERROR); //170001: 多聊未安装
            }

            return;
        }

        DLLinkObject linkObject = new DLLinkObject();

        // The two URLs go in the link object, while title and description go on the enclosing
        // message.
        linkObject.shareUrl = shareUrl;
        linkObject.schemeUrl = schemeUrl;

        DLMediaMessage msg = new DLMediaMessage();
        msg.mediaObject = linkObject;
        msg.title = title;
        msg.description = desc;

        SendMessageToDL.Req req = new SendMessageToDL.Req();
        req.transaction = "t_link";
        req.mediaMessage = msg;
        req.scene = 0;

        dlapi.sendReq(req);
    }




    public void getDuoLiaoOpenId( GZLogin.GZLoginCallBack callBack) {

        if (!dlapi.isDLAppInstalled()) {
            if (callBack != null) {
                callBack.loginErrorCB(XLNConfig.XLN_DUOLIAO_NO_INSTALLED_ERROR, "多聊未安装");
            }

            return;
        } else {
            curLoginCallBack = callBack;
        }


        // The auth request is wrapped in a try; if sendReq throws, the exception is printed and
        // the stored callback is never called.
        try {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "none"; //授权范围
            req.state = "none";
            dlapi.sendReq(req);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    //通过 onActivityResult 方法回调
    public void onDuoLiaoActivityResult (int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 15 is handled, and any other code passes through untouched, so the
        // host can forward every activity result here.
        switch (requestCode) {
            //multichat返回的request code 为15
            case 15:
                if (resultCode == Activity.RESULT_OK) {
                    //授权成功

                    //SDK返回多聊结果结果json
                    JSONObject jsonObject  = new JSONObject();
                    JSONObject dataObject  = new JSONObject();

                    try {
                        // data is dereferenced, so a RESULT_OK result must carry an intent. The
                        // result looks like
                        // {"data":{"code":..,"gender":..,"nickName":..,"openId":..,"originalAvatar":..}},
                        // and JSONObject.put drops any extra that is null.
                        dataObject.put("code", data.getStringExtra("code"));
                        dataObject.put("gender", data.getStringExtra("gender"));
                        dataObject.put("nickName", data.getStringExtra("nickName"));
                        dataObject.put("openId", data.getStringExtra("openId"));
                        dataObject.put("originalAvatar", data.getStringExtra("originalAvatar"));

                        jsonObject.put("data", dataObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (curLoginCallBack != null) {
                        curLoginCallBack.loginSucceedCB(jsonObject.toString());
                    }

                } else {
                    // Any result other than RESULT_OK, including a cancel, maps to
                    // XLN_DUOLIAO_NO_LOGIN_ERROR. The raw code is only logged, and nothing is
                    // logged when no callback is stored.
                    if (curLoginCallBack != null) {
                        Log.e(TAG, "多聊activity返回resultCode: " + resultCode);
                        curLoginCallBack.loginErrorCB(XLNConfig.XLN_DUOLIAO_NO_LOGIN_ERROR, "多聊登陆失败");
                    }
                }
                break;
            default:
                break;
        }

        return;
    }


}
