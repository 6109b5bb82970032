package com.gz.gzumandroid.heart;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the heartbeat service with the application context that the push set-up hands in
 * (GZUMAndroid.initUMSDK). Until then there is no context and startService does nothing.
 */
public class HeartHolder {
    private static volatile Context context;

    public static void init(Context context) {
        // Keeps the application context, so no activity is held by this static field.
        HeartHolder.context = context.getApplicationContext();
    }

    public static void startService() {
        // Read once, so the check and the start use the same context.
        Context current = context;
        if (current != null) {
            current.startService(new Intent(current, HeartService.class));
        }
    }
}
