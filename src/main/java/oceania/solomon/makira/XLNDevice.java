/*
 * Static helpers that read device state and drive device features through the activity returned by
 * XLNUnityAndroidLib.getActivity(): a saved identifier, battery level, clipboard text, opening
 * apps by URI scheme, Android ID, IMEI and its permission request, and the Wi-Fi MAC address.
 * getSavedUUID and getBatteryLevel check the activity for null first. The clipboard, scheme, ID
 * and permission methods use it directly. getMacAddress picks one of three private readers by SDK
 * level, and each reader falls back to the fixed placeholder string "02:00:00:00:00:00" when it
 * cannot read an address.
 */
package oceania.solomon.makira;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class XLNDevice {

    public XLNDevice() {
    }

    /**
     * Returns what XLNUtil.getUUID yields for the activity and a fixed string literal, or an empty
     * string when no activity is attached. The same literal is passed as the token argument in
     * XLNHTTPAPI.loginWithUrl.
     */
    public static String getSavedUUID() {
        if (XLNUnityAndroidLib.getActivity() != null) {
            return XLNUtil.getUUID(XLNUnityAndroidLib.getActivity(),"," + "X5" + ";k" + '+' + "$" + 'g' + "bdob" + "|" + "z");
        }

        return "";
    }

    /**
     * Registering a null receiver does not subscribe to anything; it only returns the last sticky
     * ACTION_BATTERY_CHANGED intent. The result is -1 when there is no activity or no sticky
     * intent, and 0 when the intent lacks EXTRA_LEVEL. The raw level is returned without dividing
     * by EXTRA_SCALE.
     */
    public static int getBatteryLevel() {
        Activity thisActivity = XLNUnityAndroidLib.getActivity();
        if (thisActivity == null) {
            return -1;
        }

        Intent batteryIntent = XLNUnityAndroidLib.getActivity().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = -1;
        if (batteryIntent != null) {
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }
        return level;
    }

    /**
     * Places cpy on the primary clipboard as plain text labelled "text". Nothing happens if the
     * service lookup returns null.
     */
    public static void copyStringToClipBoard(String cpy) {
        ClipboardManager clipboard = (ClipboardManager) XLNUnityAndroidLib.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", cpy);

        if (clipboard != null) {
            clipboard.setPrimaryClip(clipData);
        }
    }

    /**
     * Returns the text of the first item in the primary clip, or an empty string when there is no
     * clipboard service, no clip, or no text in that item.
     */
    public static String getStringFromClipBoard() {
        ClipboardManager clipboard = (ClipboardManager) XLNUnityAndroidLib.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard != null) {
            ClipData clipData = clipboard.getPrimaryClip();
            if (clipData != null) {
                ClipData.Item clipDataItem = clipData.getItemAt(0);
                if (clipDataItem != null && clipDataItem.getText() != null) {
                    return clipDataItem.getText().toString();
                }
            }
        }

        return "";
    }

    public static void openWeChat(){
        Intent weixinIntent = new Intent();
        weixinIntent.setData(Uri.parse("weixin://"));

        weixinIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        XLNUnityAndroidLib.getActivity().startActivity(weixinIntent);
    }

    /**
     * Returns 1 when at least one activity resolves an ACTION_VIEW intent for the URI, otherwise
     * 0. For example, a scheme with no installed handler gives an empty list and therefore 0.
     */
    public static int isCanOpenScheme(String scheme) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
        PackageManager manager = XLNUnityAndroidLib.getActivity().getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);

        if (infos.isEmpty()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Any exception from parsing or launching, including no matching activity, is logged and
     * swallowed, so the caller receives no signal of failure.
     */
    public static void openScheme(String scheme) {
        try {
            Uri uri = Uri.parse(scheme);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            XLNUnityAndroidLib.getActivity().startActivity(intent);

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("XLNDevice","open scheme error!");
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(){
        return Settings.Secure.getString(XLNUnityAndroidLib.getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns null when no telephony service exists, and otherwise whatever getDeviceId returns,
     * which may itself be null.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(){
        String strIMEI = null;
        TelephonyManager tm = (TelephonyManager) XLNUnityAndroidLib.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // Preset to an empty string so that an exception from getDeviceId, such as a
            // SecurityException without READ_PHONE_STATE, yields "" rather than null.
            strIMEI = "";
            try{
                strIMEI = tm.getDeviceId();
            }catch(Exception exp){}
        }
        return strIMEI;
    }

    /**
     * On API 23 and above, asks for READ_PHONE_STATE with request code 10088 if it is not yet
     * granted. The answer arrives later in the activity's onRequestPermissionsResult, so getIMEI
     * can keep failing until the user accepts.
     */
    public static void getIMEIPermissions(){
        List<String> permissionsList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (XLNUnityAndroidLib.getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (permissionsList.size() != 0) {
                XLNUnityAndroidLib.getActivity().requestPermissions(permissionsList.toArray(new
                        String[permissionsList.size()]), 10088);
            }
        }
    }

    /**
     * Chooses a reader by SDK level: below 23 through WifiManager, exactly 23 from the sysfs
     * address file, and 24 and up by scanning network interfaces.
     */
    public static String getMacAddress() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getMacDefault(XLNUnityAndroidLib.getActivity());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return getMacAddressVersion6();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getMacFromHardware();
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Looks only at the interface named wlan0, compared case-insensitively. It returns "" if wlan0
     * reports no hardware address, and the placeholder if wlan0 is absent or enumeration throws.
     */
    private static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Formatter renders a Byte in its own 8-bit two's complement, so the byte -1
                    // prints as "FF" rather than "FFFFFFFF". For example, bytes {0x1A, 0x2B} build
                    // "1A:2B:".
                    mac.append(String.format("%02X:", b));
                }

                if (mac.length() > 0) {
                    // Removes the trailing colon the loop leaves behind; an empty address array
                    // gives an empty string.
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "02:00:00:00:00:00";
    }

    /**
     * Reads the first line of /sys/class/net/wlan0/address. On IOException the placeholder is
     * kept, and an empty file makes readLine return null. The finally block closes the reader
     * whether or not the read succeeded.
     */
    private static String getMacAddressVersion6() {
        String macAddress = "02:00:00:00:00:00";
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(new File("/sys/class/net/" + "wlan0" + "/address")));
            macAddress = bufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return macAddress;
    }

    /**
     * Uses WifiInfo.getMacAddress, uppercased with Locale.ENGLISH so the case mapping does not
     * depend on the device locale. The placeholder is returned for a null context or a missing
     * Wi-Fi service, but null when getConnectionInfo throws or returns null.
     */
    private static String getMacDefault(Context context) {
        String mac = "02:00:00:00:00:00";
        if (context == null) {
            return mac;
        }

        // Looks the service up on the application context rather than the activity, so the
        // WifiManager holds no reference to the activity.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return mac;
        }
        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
        } catch (Exception e) {
        }
        if (info == null) {
            return null;
        }
        mac = info.getMacAddress();
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.toUpperCase(Locale.ENGLISH);
        }
        return mac;
    }
}
