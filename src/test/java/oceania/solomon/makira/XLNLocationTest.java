/*
 * Tests XLNLocationUnity.getCurrentLocation. It reports on the named Unity message with the
 * parameters longitude, latitude and a code. A last known network fix is answered at once with
 * code 0. Otherwise the request waits up to five seconds for an update, then reports 0.0, 0.0 and
 * 10002. A call made while a request is still waiting gets 10001. The tests drive that timeout by
 * advancing the main looper's clock with idleFor, and setUp grants fine location so no test takes
 * a permission path.
 */
package oceania.solomon.makira;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import testsupport.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class XLNLocationTest {

    private Activity activity;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        XLNUnityAndroidLib.registerActivity(activity);
        UnityMessages.clear();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void lastKnownFixIsAnsweredAtOnce() {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(106.7);
        fix.setLatitude(10.8);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        XLNLocationUnity.getCurrentLocation("located");

        List<String> params = UnityMessages.await("located");
        // The parameters arrive as strings, so they are parsed and compared within 1e-4.
        assertEquals(106.7, Double.parseDouble(params.get(0)), 1e-4);
        assertEquals(10.8, Double.parseDouble(params.get(1)), 1e-4);
        assertEquals("0", params.get(2));
    }

    @Test
    public void noFixWithinFiveSecondsGives10002() {
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        XLNLocationUnity.getCurrentLocation("located");
        // 4900 ms is just under the five-second limit, so nothing may be reported yet. The next
        // 200 ms crosses it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(0, UnityMessages.all("located").size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(Arrays.asList("0.0", "0.0", "10002"), UnityMessages.await("located"));
        // The request is over: the next one is not refused as busy.
        XLNLocationUnity.getCurrentLocation("locatedAgain");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("10002", UnityMessages.await("locatedAgain").get(2));
    }

    @Test
    public void aCallWhileWaitingIsRefusedEveryTime() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        XLNLocationUnity.getCurrentLocation("located");
        // While the first request is still waiting, the second and third calls each get 10001 at
        // once.
        XLNLocationUnity.getCurrentLocation("busy");
        XLNLocationUnity.getCurrentLocation("stillBusy");

        assertEquals("10001", UnityMessages.await("busy").get(2));
        assertEquals("10001", UnityMessages.await("stillBusy").get(2));
        // The first request is allowed to reach its timeout within this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void updatesStopOnceTheRequestEnds() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        XLNLocationUnity.getCurrentLocation("located");
        // The first fix answers the request. The second fix, a second later, must not produce
        // another message, because updates stop once the request ends.
        shadowOf(locationManager).simulateLocation(fix(106.7, 10.8));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(locationManager).simulateLocation(fix(106.8, 10.9));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, UnityMessages.all("located").size());

        // The same after a timeout.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        XLNLocationUnity.getCurrentLocation("timedOut");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        shadowOf(locationManager).simulateLocation(fix(106.9, 11.0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("0.0", "0.0", "10002"), UnityMessages.params(UnityMessages.all("timedOut").get(0)));
        assertEquals(1, UnityMessages.all("timedOut").size());
    }

    /**
     * Builds a network-provider Location at the given longitude and latitude.
     */
    private static Location fix(double lon, double lat) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(lon);
        fix.setLatitude(lat);
        return fix;
    }
}
