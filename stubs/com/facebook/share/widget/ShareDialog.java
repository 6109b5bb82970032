// Stand-in for the Facebook SDK's ShareDialog (a sign-in and share service, not rebuilt). show()
// keeps the content in `shown` and starts the SDK's share activity for result with the SDK's share
// request code; when the host hands that result to the CallbackManager, an OK result is a posted
// share and any other one a cancelled share.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDialog {
    /** The request code the SDK's share activity is started with. */
    public static final int REQUEST_CODE = 0xface + 1;

    /** Every content shown, oldest first. */
    public static final List<ShareContent> shown = Collections.synchronizedList(new ArrayList<ShareContent>());

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Registry) manager).register(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result());
            } else {
                callback.onCancel();
            }
        });
    }

    public void show(ShareContent content) {
        shown.add(content);
        activity.startActivityForResult(new Intent().setClassName(activity, "com.facebook.FacebookActivity"), REQUEST_CODE);
    }
}
