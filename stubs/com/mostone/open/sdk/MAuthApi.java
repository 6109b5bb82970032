// Stand-in for the MostOne SDK's MAuthApi: MostOne answers a sign-in on the main thread through the
// listener the app handed in: the signed-in user's auth code with the request's state, or the
// general error (-3) when MostOne is missing or the app never registered its key.
package com.mostone.open.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mostone.open.sdk.listener.MAuthListener;
import com.mostone.open.sdk.model.BeanMAuth;

public final class MAuthApi {
    private MAuthApi() {
    }

    public static MAuthApi get(Activity activity) {
        return new MAuthApi();
    }

    public void sendAuth(BeanMAuth.Req req, final MAuthListener listener) {
        final BeanMAuth.Resp resp = new BeanMAuth.Resp();
        if (MConfigure.isMOAppInstalled() && MConfigure.appKey != null) {
            resp.resCode = 0;
            resp.authCode = MConfigure.userAuthCode;
            resp.state = req.state;
        } else {
            resp.resCode = -3;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(resp));
    }
}
