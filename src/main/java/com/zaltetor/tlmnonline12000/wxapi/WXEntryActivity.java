package com.zaltetor.tlmnonline12000.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import oceania.solomon.makira.newGZ.GZLogin;
import oceania.solomon.makira.newGZ.thirdparty.GZWechat;

/**
 * WeChat answers the app here: an auth response is handed to GZWechat, then the activity finishes.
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
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                GZWechat.sharedInstance().callBackWithCode(((SendAuth.Resp) resp).code);
            } else {
                GZWechat.sharedInstance().callBackWithError(resp.errCode, resp.errStr);
            }
        }
    }
}
