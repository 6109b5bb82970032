/*
 * Checks that the Google advertising id reaches Unity through the named callback and that a repeat
 * request returns it unchanged.
 */
package oceania.solomon.makira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import testsupport.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class XLNAdvertisingIdTest {

    @Test
    public void advertisingIdReachesUnityAndStaysTheSame() {
        XLNUnityAndroidLib.registerActivity(Robolectric.buildActivity(Activity.class).setup().get());
        UnityMessages.clear();

        // The id arrives as the first argument of the Unity message named here.
        XLNAdvertisingIdUnity.getGoogleAdId("adId");
        String id = UnityMessages.await("adId").get(0);
        XLNAdvertisingIdUnity.getGoogleAdId("adIdAgain");

        // Lowercase hex in the 8-4-4-4-12 UUID layout, and the second request must give the
        // identical string.
        assertTrue(id.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        assertEquals(id, UnityMessages.await("adIdAgain").get(0));
    }
}
