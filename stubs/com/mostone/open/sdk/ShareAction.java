// Stand-in for the MostOne SDK's ShareAction: share() keeps the media in `shared` and answers on the
// main thread through the listener: 0 (shared) while MostOne is installed, else -3 (general error).
package com.mostone.open.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mostone.open.sdk.listener.MShareListener;
import com.mostone.open.sdk.media.MImageData;
import com.mostone.open.sdk.media.MWebData;
import com.mostone.open.sdk.model.BeanMResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareAction {
    /** Every media shared (an MImageData or MWebData), oldest first. */
    public static final List<Object> shared = Collections.synchronizedList(new ArrayList<Object>());

    private Object media;
    private MShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(MImageData image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(MWebData web) {
        media = web;
        return this;
    }

    public ShareAction setCallBack(MShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final BeanMResp resp = new BeanMResp();
        if (MConfigure.isMOAppInstalled()) {
            shared.add(media);
            resp.resCode = 0;
        } else {
            resp.resCode = -3;
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onResult(resp));
        }
    }
}
