// Stand-in for the DuoLiao SDK's DLAPIFactory and its IDLAPI (a sign-in and share app, not
// rebuilt). DuoLiao is not installed until a test calls signIn. Then shares are kept in `sent`, and
// a sign-in request starts DuoLiao for result with its request code 15; the intent carries the
// signed-in user's code, open id, nick name, gender and avatar, which DuoLiao gives back as the
// result data when the host hands the result on.
package com.qidalin.hy.dlshare.api;

import android.app.Activity;
import android.content.Intent;

import com.qidalin.hy.dlshare.modelmsg.SendAuth;
import com.qidalin.hy.dlshare.modelmsg.SendMessageToDL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DLAPIFactory {
    /** DuoLiao's request code for a sign-in. */
    public static final int REQUEST_CODE = 15;

    /** Every share DuoLiao received, oldest first. */
    public static final List<SendMessageToDL.Req> sent = Collections.synchronizedList(new ArrayList<SendMessageToDL.Req>());

    private static Intent user;

    private DLAPIFactory() {
    }

    /** Installs DuoLiao with this user signed in (a null code: DuoLiao missing). */
    public static void signIn(String code, String openId, String nickName, String gender, String originalAvatar) {
        user = code == null ? null : new Intent().putExtra("code", code).putExtra("openId", openId)
                .putExtra("nickName", nickName).putExtra("gender", gender).putExtra("originalAvatar", originalAvatar);
    }

    public static IDLAPI createDLAPI(Activity activity, String appId) {
        return new Api(activity);
    }

    private static final class Api implements IDLAPI {
        private final Activity activity;

        Api(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean isDLAppInstalled() {
            return user != null;
        }

        @Override
        public boolean sendReq(SendMessageToDL.Req req) {
            if (!isDLAppInstalled()) {
                return false;
            }
            sent.add(req);
            return true;
        }

        @Override
        public boolean sendReq(SendAuth.Req req) {
            if (!isDLAppInstalled()) {
                return false;
            }
            activity.startActivityForResult(new Intent(user), REQUEST_CODE);
            return true;
        }
    }
}
