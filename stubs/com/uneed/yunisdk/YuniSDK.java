// Stand-in for the Yuni SDK (a sign-in and share app, not rebuilt). Yuni is not installed until a
// test calls signIn. Answers come on the main thread through the callback the app handed in: a
// sign-in gives status 200 and the raw answer {"status":200,"data":<the user data given to signIn>};
// a share is kept in `shared` and gives 200. With Yuni missing, or before registerApp, both give
// status -1 and a message.
package com.uneed.yunisdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.uneed.yunisdk.bean.AuthResult;
import com.uneed.yunisdk.bean.ShareInfo;
import com.uneed.yunisdk.bean.ShareResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class YuniSDK {
    /** Every share Yuni received, oldest first. */
    public static final List<ShareInfo> shared = Collections.synchronizedList(new ArrayList<ShareInfo>());

    private static JSONObject userData;
    private static String appId;

    private YuniSDK() {
    }

    /** Installs Yuni with a user whose sign-ins give this data (null: Yuni missing). */
    public static void signIn(JSONObject data) {
        userData = data;
    }

    public static void registerApp(Activity activity, String id, String key) {
        appId = id;
    }

    public static void share(Activity activity, ShareInfo info, final ShareCallback callback) {
        final ShareResult result = new ShareResult();
        if (ready()) {
            shared.add(info);
            result.status = 200;
        } else {
            result.status = -1;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.callback(result));
    }

    public static void auth(final AuthCallback callback) {
        final AuthResult result;
        if (ready()) {
            JSONObject raw = new JSONObject();
            try {
                raw.put("status", 200).put("data", userData);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            result = new AuthResult(200, raw.toString(), "ok");
        } else {
            result = new AuthResult(-1, "", userData == null ? "Yuni is not installed" : "Yuni app is not registered");
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.callback(result));
    }

    private static boolean ready() {
        return userData != null && appId != null;
    }
}
