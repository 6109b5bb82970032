/*
 * Wraps a third-party chat SDK for sharing an image, a web page or a room invite, and for fetching
 * an auth token, all through one lazily built SdkDirector. Callers register the app id and secret
 * first. Each share method then requests storage permission, checks that the client app is
 * installed, checks that both credentials are non-empty, copies them into the director, starts the
 * share and finally attaches a handler that reports the result to the delegate. The credentials
 * and the director are static, while the delegate belongs to the singleton.
 */
package oceania.solomon.makira.newGZ.thirdparty;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.Toast;

import com.android.sdklibrary.admin.SdkDirector;
import com.android.sdklibrary.admin.SdkImplBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import oceania.solomon.makira.XLNConfig;
import oceania.solomon.makira.XLNUnityAndroidLib;
import oceania.solomon.makira.newGZ.GZLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class GZCNChat {

    /**
     * Volatile so that the double-checked locking in sharedInstance hands other threads a fully
     * constructed object.
     */
    private static volatile GZCNChat instance;

    //第三方SDK注册和实例化对象
    private static String CNSDK_APPID = "";
    /**
     * Empty until registerCNChatWithAppId runs; isCNInit treats a null or empty id or secret as
     * not registered, and the share methods then stop with a toast.
     */
    private static String CNSDK_APPSECRET = "";
    /**
     * Built on first use by getInstanceCNDirector and reused afterwards by every share, login and
     * install check.
     */
    private static SdkDirector sdkDirector = null;

    /**
     * Receives share results, not-installed errors and invite back info; it stays null until
     * setShareDelegate, and every call site null-checks it.
     */
    private GZCNShareDelegate delegate = null;


    /**
     * The outer null test skips the lock once the singleton exists; the inner test, under the
     * class lock, stops two threads that both saw null from each building an instance.
     */
    public static GZCNChat sharedInstance() {
        if (instance == null) {
            synchronized (GZCNChat.class) {
                if (instance == null) {
                    instance = new GZCNChat();
                }
            }
        }

        return instance;
    }

    /**
     * The permission request does not wait for the user's answer, so the share goes ahead while
     * the dialog may still be open. The install check comes first and reports
     * XLN_CNCHAT_NO_INSTALL to the delegate. A missing credential only shows a toast and does not
     * reach the delegate.
     */
    public void shareImageToCNChatWithImagePath(String imagePath) {

        //获取要分享的文件，读取文件路径
        getPermissions(); //获取权限
        File imageFile = null;
        if(this.isCN()) { //如果安装了吹牛客户端
            imageFile = new File(imagePath);
        } else {
            // 错误回调，视需求而定，不用可删掉
            Toast.makeText(XLNUnityAndroidLib.getActivity(),"请安装吹牛客户端",Toast.LENGTH_SHORT).show();
            if (this.delegate != null)
            {
                this.delegate.GZCNShareErrorCB(XLNConfig.XLN_CNCHAT_NO_INSTALL);
            }

            return;
        }

        // getAppName returns null when the label lookup throws, and that value is passed to
        // shareImage unchanged.
        String appName = GZCNChat.getAppName(XLNUnityAndroidLib.getActivity());

        if (this.isCNInit()) {
            // Both lines go through the same cached director, so the id and secret set here are
            // the ones shareImage runs with, including any values registered since the last share.
            this.getInstanceCNDirector().setAppId(CNSDK_APPID).setAppSecret(CNSDK_APPSECRET);
            // The second argument is 2 here, against 1 in the web-page share and 5 in the invite
            // share.
            this.getInstanceCNDirector().shareImage(XLNUnityAndroidLib.getActivity(), 2, imageFile, "", appName, "");

        } else {
            Toast.makeText(XLNUnityAndroidLib.getActivity(),"请初始化吹牛SDK",Toast.LENGTH_SHORT).show();
            return;

        }

        //设置分享统一回调，视自己的需求而定
        this.setCNBlock();




    }

    /**
     * Uses the same guard order as the image share, but the SDK receives the image as a path
     * string rather than as a File.
     */
    public void shareWebpageToCNChatWithTittle(String description, String title, String imagePath, String linkUrl) {

        getPermissions(); //获取权限

        if(this.isCN()) { //如果安装了吹牛客户端

        } else {
            // 错误回调，视需求而定，不用可删掉
            Toast.makeText(XLNUnityAndroidLib.getActivity(),"请安装吹牛客户端",Toast.LENGTH_SHORT).show();
            if (this.delegate != null)
            {
                this.delegate.GZCNShareErrorCB(XLNConfig.XLN_CNCHAT_NO_INSTALL);
            }

            return;
        }

        //将要分享的本地图片按像素压缩读取
        Bitmap bitmap = compressPixel(imagePath);
        byte[] imageData = null;
        if (bitmap == null) {
            imageData = null;//如果读取不到图片
        } else {
            imageData = this.getBytesByBitmap(bitmap);
        }

        if (this.isCNInit()) {
            this.getInstanceCNDirector().setAppId(CNSDK_APPID).setAppSecret(CNSDK_APPSECRET);
            // Passes the caller's imagePath and an empty string in the slot where the invite share
            // passes its roomID.
            this.getInstanceCNDirector().shareLink(XLNUnityAndroidLib.getActivity(), 1, linkUrl, imagePath, title, description, "", "");
        } else {
            Toast.makeText(XLNUnityAndroidLib.getActivity(),"请初始化吹牛SDK",Toast.LENGTH_SHORT).show();
            return;
        }

        //设置分享统一回调，视自己的需求而定
        this.setCNBlock();


    }

    /**
     * Mirrors the web-page share, except that roomID fills the slot the web-page share leaves
     * empty and the second argument is 5.
     */
    public void shareInviteToCNChatWithTittle(String description, String title, String roomID, String imagePath, String linkUrl) {

        getPermissions(); //获取权限

        if(this.isCN()) { //如果安装了吹牛客户端

        } else {
            // 错误回调，视需求而定，不用可删掉
            Toast.makeText(XLNUnityAndroidLib.getActivity(),"请安装吹牛客户端",Toast.LENGTH_SHORT).show();
            if (this.delegate != null)
            {
                this.delegate.GZCNShareErrorCB(XLNConfig.XLN_CNCHAT_NO_INSTALL);
            }

            return;
        }

        //将要分享的本地图片按像素压缩读取
        Bitmap bitmap = compressPixel(imagePath);
        byte[] imageData = null;
        if (bitmap == null) {
            imageData = null;//如果读取不到图片
        } else {
            imageData = this.getBytesByBitmap(bitmap);
        }

        if (this.isCNInit()) {
            this.getInstanceCNDirector().setAppId(CNSDK_APPID).setAppSecret(CNSDK_APPSECRET);
            this.getInstanceCNDirector().shareLink(XLNUnityAndroidLib.getActivity(), 5, linkUrl, imagePath, title, description, roomID, "");
        } else {
            Toast.makeText(XLNUnityAndroidLib.getActivity(),"请初始化吹牛SDK",Toast.LENGTH_SHORT).show();
            return;
        }

        //设置分享统一回调，视自己的需求而定
        this.setCNBlock();


    }

    private void setCNBlock() {
        // Any code other than the string "0" counts as failure and reaches the delegate as
        // XLN_CNCHAT_SHARE_ERROR; msg is not used. equals is called on code, so the SDK must pass
        // a non-null code. The delegate is read when the result arrives, not when the handler is
        // attached.
        this.getInstanceCNDirector().setShareCallBack(new SdkDirector.ShareCallBack() {
            @Override
            public void myShareBack(String msg, String code) {
                if (code.equals("0")) {
                    /* 调用成功回调，视需求而定，不用可删掉 */
                    if (GZCNChat.this.delegate != null) {
                        GZCNChat.this.delegate.GZCNShareSucceedCB();
                    }
                } else {
                    /* 调用失败回调，视需求而定，不用可删掉 */
                    if (GZCNChat.this.delegate != null) {
                        GZCNChat.this.delegate.GZCNShareErrorCB(XLNConfig.XLN_CNCHAT_SHARE_ERROR);
                    }
                }
            }
        });

    }


    /**
     * 通过像素压缩的方式从文件读取指定路径的压缩图片
     * @param pathName
     * 图片路径
     * @return Bitmap
     */
    private Bitmap compressPixel(String pathName) {
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A sample size of 2 keeps every second pixel in each direction, so a 2000x1000 file
        // decodes to 1000x500 and needs about a quarter of the memory.
        opts.inSampleSize = 2;
        opts.inJustDecodeBounds = false;
        // Gives the decoder a 40 * 1024 = 40960 byte scratch buffer to work in.
        opts.inTempStorage = new byte[40 * 1024];
        try {
            bitmap = BitmapFactory.decodeFile(pathName, opts);
            // When decodeFile fails, the stream fallback supplies the bitmap.
            if (null == bitmap) {
                try {
                    // The stream retry uses the same options; a missing file ends in
                    // FileNotFoundException with bitmap still null.
                    FileInputStream inputStream = new FileInputStream(
                            pathName);
                    bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
                    inputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Throwable e) {

        }
        // Every failure, including OutOfMemoryError and any other Throwable, ends here as a null
        // return instead of an exception.
        return bitmap;
    }

    private byte[] getBytesByBitmap(Bitmap bitmap) {
        // The array length equals getByteCount, for example 4 bytes per pixel in ARGB_8888 gives
        // 4000000 for a 1000x1000 bitmap.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        return buffer.array();
    }

    /**
     * GZCNChatShareSucceedCB and GZCNShareErrorCB are called from the share methods and
     * setCNBlock; ShareInviteBackWith is called only from getIntentBackInfo.
     */
    public interface GZCNShareDelegate {
        //吹牛邀请内容回调
        //设置了自定义字段才会有回调
        void ShareInviteBackWith(String info);
        //吹牛分享成功回调
        void GZCNShareSucceedCB();
        //吹牛分享失败回调
        void GZCNShareErrorCB(int errorcode);
    }

    //第三方SDK 大部分SDK使用中都会出现的代码
    //判断是否安装第三方平台和判断第三方平台是否有初始化
    private boolean isCN() {
        // Installation is queried on every call through the director, so the first share or login
        // is also what builds the director.
        return this.getInstanceCNDirector().isInstallChuiNiu(XLNUnityAndroidLib.getActivity());
    }
    private boolean isCNInit() {
        // Both values must be non-null and non-empty; a value made only of spaces still passes.
        return CNSDK_APPID != null && !CNSDK_APPID.isEmpty() && CNSDK_APPSECRET != null && !CNSDK_APPSECRET.isEmpty();
    }
    private SdkDirector getInstanceCNDirector() {
        // The activity current at first use is the one handed to SdkDirector.getInstance; later
        // calls return the same director.
        if (sdkDirector == null)
        {
            SdkImplBuilder builder = new SdkImplBuilder();
            sdkDirector=SdkDirector.getInstance(XLNUnityAndroidLib.getActivity(), builder);
        }
        return sdkDirector;
    }


    /**
     * Only stores the values. Nothing reaches the SDK until a share or login copies them into the
     * director.
     */
    public void registerCNChatWithAppId(String appId, String appSecret) {

        CNSDK_APPID = appId;
        CNSDK_APPSECRET = appSecret;

    }
    // 动态获取权限
    public void getPermissions(){
        List<String> permissionList = new ArrayList<>();

        // Runtime permission checks exist only from API 23; on older versions the install-time
        // grant applies and nothing is requested.
        if (Build.VERSION.SDK_INT >= 23) {
            /*存储卡读写权限*/
            if (XLNUnityAndroidLib.getActivity().checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission.WRITE_EXTERNAL_STORAGE);
            }

            // An empty list means storage access is already granted, so no dialog is shown.
            if (permissionList.size() == 0) {//SDK 只需要这一个权限
            } else {
                //请求权限
                String[] permissions = permissionList.toArray(new String[permissionList.size()]);//将List转为数组
                // Request code 0; the answer arrives later in the activity's permission callback,
                // so no caller waits for it.
                XLNUnityAndroidLib.getActivity().requestPermissions(permissions, 0);
            }
        }
    }

    //获取原版的AccessToken和OpenID
    public void getCNChatAccessToken(GZLogin.GZLoginCallBack callBack) {
        if (this.isCN()) { //如果安装了吹牛客户端
        } else {
                    /* 错误处理，视需求而定，可省略 */
            Toast.makeText(XLNUnityAndroidLib.getActivity(), "请安装吹牛客户端", Toast.LENGTH_SHORT).show();
            if (callBack != null) {
                callBack.loginErrorCB(XLNConfig.XLN_CNCHAT_NO_INSTALL, "请安装吹牛客户端");
            }

            return;
        }

        // Login does not check isCNInit, so empty credentials are still sent to the SDK. The
        // not-installed path reports 150003 to the login callback.
        this.getInstanceCNDirector().setAppId(CNSDK_APPID).setAppSecret(CNSDK_APPSECRET)
                .cnAuthLogin(XLNUnityAndroidLib.getActivity())
                .setMyCallBack(new SdkDirector.MyCallBack() {
                    @Override
                    public void myBack(String token, String uid, String baseToken) {
                        // With no callback every result is dropped. A non-empty token produces
                        // JSON such as
                        // {"openid":uid,"access_token":token,"refresh_token":baseToken}; an empty
                        // token maps to error 1 and a null token to error 2.
                        if (callBack != null) {
                            if (token != null) {
                                if (token.isEmpty() == false) {
                                    //SDK返回吹牛结果结果json
                                    JSONObject jsonObject  = new JSONObject();

                                    try {
                                        jsonObject.put("openid", uid);
                                        jsonObject.put("access_token", token);
                                        jsonObject.put("refresh_token", baseToken);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Reported as success even after a JSONException, in which
                                    // case the object may be only partly filled.
                                    callBack.loginSucceedCB(jsonObject.toString());
                                } else {
                                    //用户取消授权
                                    callBack.loginErrorCB(1, "用户取消授权");

                                }

                            } else {
                                //获取吹牛token失败
                                callBack.loginErrorCB(2, "获取吹牛token失败");
                            }
                        }


                    }
                });
    }

    public void setShareDelegate(GZCNShareDelegate delegate) {
        // setCNBlock's handler reads this field when a result arrives, so replacing the delegate
        // also redirects results for shares already started.
        this.delegate = delegate;
    }
    
    public void getIntentBackInfo(Intent intent) {
        // A null or empty backinfo extra is ignored; only a non-empty value reaches the delegate.
        String backInfo = intent.getStringExtra("backinfo");

        //补充设置分享的自定义字段才会收到吹牛的回调结果！！！
        if (backInfo != null && backInfo.isEmpty() == false) {
            //邀请内容成功返回
            if (this.delegate != null) {
                this.delegate.ShareInviteBackWith(backInfo);
            }
        }
        
    }


    /**
     * 获取当前app的名称
     */
    public static synchronized String getAppName(Context context) {
        // Looks up this app's label resource id. Any exception gives null, for example when the
        // label is a literal string, labelRes is 0 and getString throws.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
