// Stand-in for the ChuiNiu ("CN chat") SDK's SdkDirector (a sign-in and share app, not rebuilt).
// ChuiNiu is not installed until a test calls signIn. Answers come on the main thread, after the
// call, through the callback set on the director at that moment: a sign-in gives the signed-in
// user's token, uid and base token (all null without an app id and secret); a share is kept in
// `shared` and gives code "0".
package com.android.sdklibrary.admin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SdkDirector {
    /** The arguments (after the activity) of every share ChuiNiu received, oldest first. */
    public static final List<List<Object>> shared = Collections.synchronizedList(new ArrayList<List<Object>>());

    private static SdkDirector instance;
    private static String[] user;

    private String appId;
    private String appSecret;
    private MyCallBack myCallBack;
    private ShareCallBack shareCallBack;

    /** Installs ChuiNiu with this user signed in (a null token: ChuiNiu missing). */
    public static void signIn(String token, String uid, String baseToken) {
        user = token == null ? null : new String[]{token, uid, baseToken};
    }

    public static SdkDirector getInstance(Activity activity, SdkImplBuilder builder) {
        if (instance == null) {
            instance = new SdkDirector();
        }
        return instance;
    }

    public boolean isInstallChuiNiu(Activity activity) {
        return user != null;
    }

    public SdkDirector setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public SdkDirector setAppSecret(String appSecret) {
        this.appSecret = appSecret;
        return this;
    }

    public SdkDirector cnAuthLogin(Activity activity) {
        final boolean registered = appId != null && !appId.isEmpty() && appSecret != null && !appSecret.isEmpty();
        final String[] answer = registered && user != null ? user : new String[3];
        new Handler(Looper.getMainLooper()).post(() -> {
            if (myCallBack != null) {
                myCallBack.myBack(answer[0], answer[1], answer[2]);
            }
        });
        return this;
    }

    public void setMyCallBack(MyCallBack callBack) {
        myCallBack = callBack;
    }

    public void setShareCallBack(ShareCallBack callBack) {
        shareCallBack = callBack;
    }

    public void shareImage(Activity activity, int type, File image, String title, String appName, String extra) {
        answerShare(Arrays.<Object>asList(type, image, title, appName, extra));
    }

    public void shareLink(Activity activity, int type, String link, String image, String title, String description, String extra, String extra2) {
        answerShare(Arrays.<Object>asList(type, link, image, title, description, extra, extra2));
    }

    private void answerShare(List<Object> share) {
        final boolean installed = user != null;
        if (installed) {
            shared.add(share);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shareCallBack != null) {
                shareCallBack.myShareBack(installed ? "ok" : "ChuiNiu is not installed", installed ? "0" : "-1");
            }
        });
    }

    public interface MyCallBack {
        void myBack(String token, String uid, String baseToken);
    }

    public interface ShareCallBack {
        void myShareBack(String msg, String code);
    }
}
