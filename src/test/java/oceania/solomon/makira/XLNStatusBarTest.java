/*
 * Checks the status bar queries for network type and signal level, using Robolectric shadows of
 * the connectivity, Wi-Fi and telephony services. Network type is 0 for mobile, 1 for Wi-Fi and 2
 * with no active network, and in that last case the signal reads -1. Wi-Fi level comes from the
 * connection's RSSI. Mobile level comes from the signal strength the telephony side receives after
 * initSignalStrength, so that call comes before the shadow's strength is set. The needed
 * permissions are granted in setUp because the queries read protected state.
 */
package oceania.solomon.makira;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class XLNStatusBarTest {

    private Activity activity;
    private ConnectivityManager connectivity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        XLNUnityAndroidLib.registerActivity(activity);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE);
        connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // XLNStatusBar keeps the first telephony manager it sees; each test has a new app.
        ReflectionHelpers.setStaticField(XLNStatusBar.class, "telephonyManager", null);
    }

    private void connect(int type) {
        // Builds a connected, available network of the given type, with subtype 0.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void networkTypeAndWifiSignal() {
        connect(ConnectivityManager.TYPE_MOBILE);
        assertEquals(0, XLNStatusBar.getNetWorkType());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(2, XLNStatusBar.getNetWorkType());
        // With no active network the level is -1, not 0.
        assertEquals(-1, XLNStatusBar.getSignalStrength());

        connect(ConnectivityManager.TYPE_WIFI);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // An RSSI of -65 is expected to give level 3 in the assertion below.
        shadowOf(wifi).setRssi(-65);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        assertEquals(1, XLNStatusBar.getNetWorkType());
        assertEquals(3, XLNStatusBar.getSignalStrength());
    }

    @Test
    public void mobileSignalLevelComesFromTheLteStrength() {
        connect(ConnectivityManager.TYPE_MOBILE);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);

        // Called before the strength is set, so the update set next reaches it.
        XLNStatusBar.initSignalStrength();
        // An LTE RSRP of -105 is expected to give level 3.
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.singletonList(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-105).build()))
                .build());

        assertEquals(3, XLNStatusBar.getSignalStrength());
    }

    @Test
    public void signalTextWithNoNumberAtItsTenthFieldIsNoLteStrength() {
        connect(ConnectivityManager.TYPE_MOBILE);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        XLNStatusBar.initSignalStrength();

        // Before Android 10 the LTE strength is read from the text, which here has another layout.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            // Only the delivery of the strength happens while SDK_INT reads P, so the text-reading
            // path is the one taken.
            shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // Level 0, not -1: a mobile network is present, but no LTE strength could be read from the
        // text.
        assertEquals(0, XLNStatusBar.getSignalStrength());
    }
}
