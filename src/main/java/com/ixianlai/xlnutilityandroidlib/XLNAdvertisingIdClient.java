package com.ixianlai.xlnutilityandroidlib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Asks Google Play services for the advertising id off the main thread (the service does not
 * answer on it) and hands the id to the callback on the main thread; "" when it cannot be had.
 */
public class XLNAdvertisingIdClient {

    public interface GoogleAdIdCallBack {
        void GoogleAdId(String id);
    }

    public static void getGoogleAdId(final Activity activity, final GoogleAdIdCallBack callBack) {
        // Each call starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This "" stays when the lookup throws.
                String id = "";
                try {
                    id = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext()).getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String googleAdId = id;
                // Posted to the main looper, so the callback always runs on the main thread, even
                // for "".
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.GoogleAdId(googleAdId);
                    }
                });
            }
        }).start();
    }
}
