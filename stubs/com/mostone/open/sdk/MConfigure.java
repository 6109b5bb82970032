// Stand-in for the MostOne SDK's MConfigure (a sign-in and share app, not rebuilt): MostOne is not
// installed until a test calls signIn; the sign-ins then give the auth code given there.
package com.mostone.open.sdk;

import android.app.Application;

public final class MConfigure {
    static String appKey;
    static String userAuthCode;

    private MConfigure() {
    }

    /** Installs MostOne with a user whose sign-ins give this auth code (null: MostOne missing). */
    public static void signIn(String authCode) {
        userAuthCode = authCode;
    }

    public static void init(Application application, String key) {
        appKey = key;
    }

    public static boolean isMOAppInstalled() {
        return userAuthCode != null;
    }
}
