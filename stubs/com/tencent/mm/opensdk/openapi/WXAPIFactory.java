// Stand-in for the WeChat SDK's WXAPIFactory and its IWXAPI (a sign-in and share app, not
// rebuilt). WeChat is not installed until a test calls signIn. Then each request the app sends is
// kept in `sent` and answered the way WeChat answers: an intent to the app's
// <package>.wxapi.WXEntryActivity, which hands it to handleIntent; a sign-in answer carries the
// code given to signIn and the request's state, a share answer says it was sent.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WXAPIFactory {
    /** Every request WeChat received, oldest first. */
    public static final List<BaseReq> sent = Collections.synchronizedList(new ArrayList<BaseReq>());

    private static String userCode;

    private WXAPIFactory() {
    }

    /** Installs WeChat with a signed-in user whose sign-ins give this code (null: WeChat missing). */
    public static void signIn(String code) {
        userCode = code;
    }

    /**
     * appId and checkSignature are ignored here, while the real factory makes an API bound to that
     * app id.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context);
    }

    private static final class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // The app id is ignored here; the result only tells whether signIn was given a code.
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            return userCode != null;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            sent.add(req);
            String entry = context.getPackageName() + ".wxapi.WXEntryActivity";
            Intent answer = new Intent().setClassName(context.getPackageName(), entry)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("wx_errCode", BaseResp.ErrCode.ERR_OK).putExtra("wx_transaction", req.transaction);
            if (req instanceof SendAuth.Req) {
                answer.putExtra("wx_code", userCode).putExtra("wx_state", ((SendAuth.Req) req).state);
            }
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra("wx_errCode")) {
                return false;
            }
            BaseResp resp = new SendMessageToWX.Resp();
            if (intent.hasExtra("wx_code")) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra("wx_code");
                auth.state = intent.getStringExtra("wx_state");
                resp = auth;
            }
            resp.errCode = intent.getIntExtra("wx_errCode", BaseResp.ErrCode.ERR_OK);
            resp.transaction = intent.getStringExtra("wx_transaction");
            handler.onResp(resp);
            return true;
        }
    }
}
