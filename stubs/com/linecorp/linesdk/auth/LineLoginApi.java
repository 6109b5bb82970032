// Stand-in for the LINE SDK's LineLoginApi (a sign-in service, not rebuilt). Nobody is signed in to
// LINE until a test calls signIn. The login intent (app or web) carries the channel id, the scopes
// and the signed-in user's access token; the app starts it for result with its own request code,
// and the host hands the result back, from which getLoginResultFromIntent reads a SUCCESS with that
// token, a CANCEL when nobody signed in, or an INTERNAL_ERROR when there is no result at all.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

public final class LineLoginApi {
    private static String userAccessToken;

    private LineLoginApi() {
    }

    /** Signs a LINE user in to the stand-in (null: nobody). */
    public static void signIn(String accessToken) {
        userAccessToken = accessToken;
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return loginIntent(context, channelId, params);
    }

    public static Intent getLoginIntentWithoutLineAppAuth(Context context, String channelId, LineAuthenticationParams params) {
        return loginIntent(context, channelId, params);
    }

    private static Intent loginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.scopes) {
            scopes.add(scope.code);
        }
        Intent intent = new Intent().setClassName(context, "com.linecorp.linesdk.auth.internal.LineAuthenticationActivity")
                .putExtra("channel_id", channelId).putStringArrayListExtra("scopes", scopes);
        if (userAccessToken != null) {
            intent.putExtra("access_token", userAccessToken);
        }
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null);
        }
        String token = intent.getStringExtra("access_token");
        if (token == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null);
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineCredential(new LineAccessToken(token)));
    }
}
