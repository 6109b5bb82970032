/*
 * Keeps the one Activity that other classes fall back to when handed none, and asks it for runtime
 * permissions. registerActivity must run before getActivity or getPermissions is used, or they see
 * null.
 */
package oceania.solomon.makira;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class XLNUnityAndroidLib {
    private static Activity activity;

    public static void registerActivity(Activity app) {
        activity = app;
    }

    public static Activity getActivity() {
        return activity;
    }

    /**
     * Requests only on API 23 and up, and only while the permission is not yet granted, using
     * request code 0.
     */
    public static void getPermissions(String permission) {
        List<String> withoutPerms = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                withoutPerms.add(permission);
            }

            if (withoutPerms.size() != 0) {
                String[] perms = new String[withoutPerms.size()];
                withoutPerms.toArray(perms);
                getActivity().requestPermissions(perms, 0);
            }
        }
    }


}
