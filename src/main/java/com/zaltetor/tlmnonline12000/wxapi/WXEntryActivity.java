/*
 * onCreate builds a WeChat API object with GZLogin's WeChat app id and lets it decode the
 * launching intent with this activity as the event handler. The activity shows nothing of its own
 * and finishes right after that. onResp picks the receiver by two things: whether the reply is an
 * auth reply, and XLNWeChat's busy flag.
 */
package com.zaltetor.tlmnonline12000.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import oceania.solomon.makira.connection.XLNConnectionWeChatLogin;
import oceania.solomon.makira.login.XLNWeChat;
import oceania.solomon.makira.login.XLNWeChatShareDelegate;
import oceania.solomon.makira.newGZ.GZLogin;
import oceania.solomon.makira.newGZ.thirdparty.GZWechat;

import org.json.JSONException;

/**
 * WeChat answers the app here, then the activity finishes. An auth answer goes to XLNWeChat's login
 * while that one is running, else to GZWechat; a share answer goes to XLNWeChat's share delegate.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, GZLogin.sharedInstance().getWxAppId(), false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only ERR_OK counts as success; a cancel, a denial or any other code takes the failure
        // branches.
        boolean ok = resp.errCode == BaseResp.ErrCode.ERR_OK;
        XLNWeChat xlnWeChat = XLNWeChat.sharedInstance();
        // Any reply that is not an auth reply is treated as a share reply, and it is dropped when
        // no share delegate is set.
        if (!(resp instanceof SendAuth.Resp)) {
            XLNWeChatShareDelegate shareDelegate = xlnWeChat.getShareDelegate();
            if (shareDelegate != null && ok) {
                shareDelegate.shareSuccess();
            } else if (shareDelegate != null) {
                shareDelegate.shareFail(resp.errCode);
            }
        } else if (xlnWeChat.WechatisBusy && ok) {
            try {
                new XLNConnectionWeChatLogin().requestToServerWithWeChatCode(((SendAuth.Resp) resp).code, xlnWeChat.myClientType, 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (xlnWeChat.WechatisBusy) {
            // The flag is cleared before the delegate hears the error, so the next auth reply goes
            // to GZWechat unless a new login sets the flag again.
            xlnWeChat.WechatisBusy = false;
            if (xlnWeChat.getLoginDelegate() != null) {
                xlnWeChat.getLoginDelegate().weChatLoginErrorInfo(resp.errCode);
            }
        } else if (ok) {
            GZWechat.sharedInstance().callBackWithCode(((SendAuth.Resp) resp).code);
        } else {
            GZWechat.sharedInstance().callBackWithError(resp.errCode, resp.errStr);
        }
    }
}
