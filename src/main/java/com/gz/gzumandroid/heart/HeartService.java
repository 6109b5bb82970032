package com.gz.gzumandroid.heart;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * The heartbeat service: a sticky service that keeps the app's process, and with it the push
 * connection, alive. The system restarts it after killing it; HeartReceiver restarts it too.
 */
public class HeartService extends Service {
    private static final String TAG = "---> HeartService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "heartbeat " + startId);
        // START_STICKY asks the system to recreate the service after it is killed. No intent is
        // read here, so a restart without one does no harm.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is only started.
        return null;
    }
}
