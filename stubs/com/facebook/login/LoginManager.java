// Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt). Nobody is signed
// in to Facebook until a test calls signIn. A login starts the SDK's login activity for result with
// the SDK's login request code; the intent carries the signed-in user's token and id, and when the
// host hands that result to the CallbackManager, the login succeeds with them (the user accepted)
// or is cancelled (result not OK, or nobody signed in).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /** The request code the SDK's login activity is started with. */
    public static final int REQUEST_CODE = 0xface;

    private static final LoginManager instance = new LoginManager();

    private static String userToken;
    private static String userId;

    public static LoginManager getInstance() {
        return instance;
    }

    /** Signs a Facebook user in to the stand-in (a null token: nobody). */
    public static void signIn(String token, String id) {
        userToken = token;
        userId = id;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Registry) manager).register(REQUEST_CODE, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra("access_token");
            if (resultCode != Activity.RESULT_OK || token == null) {
                callback.onCancel();
                return;
            }
            AccessToken.setCurrentAccessToken(new AccessToken(token, data.getStringExtra("user_id")));
            callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
        });
    }

    /**
     * Permissions go unchecked here, while the Facebook SDK throws FacebookException when a
     * publish permission is asked for read.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent().setClassName(activity, "com.facebook.FacebookActivity")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        if (userToken != null) {
            intent.putExtra("access_token", userToken).putExtra("user_id", userId);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
