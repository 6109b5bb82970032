// Stand-in for the Facebook SDK's AppInviteDialog: it can show only while a Facebook user is signed
// in (a current access token); show() keeps the content in `shown` and starts the SDK's activity.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.share.model.AppInviteContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppInviteDialog {
    /** Every invite shown, oldest first. */
    public static final List<AppInviteContent> shown = Collections.synchronizedList(new ArrayList<AppInviteContent>());

    public static boolean canShow() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public static void show(Activity activity, AppInviteContent content) {
        shown.add(content);
        activity.startActivity(new Intent().setClassName(activity, "com.facebook.FacebookActivity"));
    }
}
