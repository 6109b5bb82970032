/*
 * Checks that a boot-completed broadcast starts the heartbeat service once the push set-up has
 * given HeartHolder its context.
 */
package com.gz.gzumandroid.heart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.gz.gzumunityandroid.GZUMUnityAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartReceiverTest {

    @Test
    public void bootBroadcastStartsTheHeartbeatService() {
        Application app = RuntimeEnvironment.getApplication();
        GZUMUnityAndroid.sharedInstance().initUMSDK(app, "app-key", app.getPackageName(), "app-secret");
        // Clearing drops the start that initUMSDK makes itself, so the assertion can only see a
        // start caused by the broadcast.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the broadcast to its receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(HeartService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
