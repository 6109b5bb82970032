/*
 * Tests the static XLNDevice queries against Robolectric's shadows: the clipboard round trip, a
 * saved UUID stored encrypted, the battery level, whether a URL scheme can be opened, and device
 * ids from Settings and TelephonyManager. setUp registers a fresh activity so the static methods
 * have a context and an activity to start intents from.
 */
package oceania.solomon.makira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class XLNDeviceTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        XLNUnityAndroidLib.registerActivity(activity);
    }

    @Test
    public void clipboardCopyIsReadBack() {
        XLNDevice.copyStringToClipBoard("room 4711");

        assertEquals("room 4711", XLNDevice.getStringFromClipBoard());
        // The hand-written R ids are the ones aapt gives the app's resources.
        assertEquals("tlmnonline12000", activity.getString(R.string.app_name));
    }

    @Test
    public void savedUUIDIsKeptEncryptedAndOutlivesTheAppCopy() throws Exception {
        String uuid = XLNDevice.getSavedUUID();

        // The id has the form 8-4-4-4-12 in lowercase hex. Asking twice gives the same value, so
        // it is stored rather than made anew on each call.
        assertTrue(uuid.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        assertEquals(uuid, XLNDevice.getSavedUUID());
        File appCopy = new File(activity.getFilesDir(), ".XLNID");
        // The file is read as ISO-8859-1 so that each byte becomes one char. The UUID must not
        // appear anywhere in it as plain text.
        assertFalse(new String(Files.readAllBytes(appCopy.toPath()), "ISO-8859-1").contains(uuid));
        // The copy on shared storage brings the same id back.
        assertTrue(appCopy.delete());
        assertEquals(uuid, XLNDevice.getSavedUUID());
    }

    @Test
    public void batteryLevelIsTheStickyBroadcastsLevel() {
        // Before any battery broadcast has been sent, the level is -1.
        assertEquals(-1, XLNDevice.getBatteryLevel());

        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));

        assertEquals(42, XLNDevice.getBatteryLevel());
    }

    @Test
    public void schemesOpenOnlyWhereAnAppTakesThem() {
        ResolveInfo weChat = new ResolveInfo();
        weChat.activityInfo = new ActivityInfo();
        weChat.activityInfo.packageName = "com.tencent.mm";
        weChat.activityInfo.name = "LauncherUI";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://")), weChat);

        assertEquals(1, XLNDevice.isCanOpenScheme("weixin://"));
        assertEquals(0, XLNDevice.isCanOpenScheme("nosuchapp://x"));

        XLNDevice.openScheme("weixin://dl/chat");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("weixin://dl/chat", opened.getDataString());
        XLNDevice.openWeChat();
        assertEquals("weixin://", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void deviceIdsComeFromTheSystem() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("356938035643809");
        // Without READ_PHONE_STATE, getIMEI returns the empty string, and getIMEIPermissions
        // requests that one permission and nothing else.
        shadowOf(telephony).setReadPhoneStatePermission(false);

        assertEquals("a1b2c3d4e5f60718", XLNDevice.getAndroidId());
        assertEquals("", XLNDevice.getIMEI());
        XLNDevice.getIMEIPermissions();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        shadowOf(telephony).setReadPhoneStatePermission(true);
        assertEquals("356938035643809", XLNDevice.getIMEI());
        // The MAC address is six uppercase hex pairs joined by colons.
        assertTrue(XLNDevice.getMacAddress().matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
    }
}
