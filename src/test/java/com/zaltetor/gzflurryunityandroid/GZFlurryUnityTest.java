/*
 * Checks that calls on the GZFlurryUnity bridge reach FlurryAgent. Each test logs through the
 * static bridge methods, then reads FlurryAgent's recorded events list and its user fields. Setup
 * binds the bridge to a fresh activity and empties the list first.
 */
package com.zaltetor.gzflurryunityandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.flurry.android.FlurryAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GZFlurryUnityTest {

    @Before
    public void setUp() {
        GZFlurryUnity.sharedInstance().initWithApp(Robolectric.buildActivity(Activity.class).setup().get());
        // Emptied after binding, so events left from setup or from earlier tests are not read as
        // this test's own.
        FlurryAgent.events.clear();
    }

    private static FlurryAgent.Event lastEvent() {
        // Runs queued main-looper work first, so calls handed to the main thread have been logged
        // before the list is read; on an empty list the get below throws.
        shadowOf(Looper.getMainLooper()).idle();
        return FlurryAgent.events.get(FlurryAgent.events.size() - 1);
    }

    @Test
    public void eventWithParamsReachesFlurry() {
        GZFlurryUnity.logEventWithParams("buy_chips", "{\"pack\":\"small\",\"price\":1}");

        FlurryAgent.Event event = lastEvent();
        assertEquals("buy_chips", event.name);
        assertEquals("small", event.params.get("pack"));
        // The number 1 in the JSON arrives as the string "1".
        assertEquals("1", event.params.get("price"));
    }

    @Test
    public void timedEventEndsWithItsParamsAndUserIsKept() {
        GZFlurryUnity.logEventWithTime("match", "", 1);
        GZFlurryUnity.endTimedEvent("match", "{\"result\":\"win\"}");
        GZFlurryUnity.setUserID("player-1");
        GZFlurryUnity.setAge(30);
        GZFlurryUnity.setGender(2);

        FlurryAgent.Event match = lastEvent();
        assertTrue(match.timed);
        assertTrue(match.endMillis > 0);
        assertEquals("win", match.params.get("result"));
        assertEquals("player-1", FlurryAgent.userId);
        assertEquals(30, FlurryAgent.age);
        assertEquals(0, FlurryAgent.gender);
    }
}
