/*
 * Reports the network type and a 0 to 4 signal level for a status bar. getNetWorkType classifies
 * the active connection. initSignalStrength registers a telephony listener that turns each signal
 * update into a cached cellular level, using dBm bands on LTE and WCDMA networks and the raw GSM
 * value on others. getSignalStrength returns that cached level on mobile data, a freshly computed
 * RSSI level on Wi-Fi, and -1 otherwise, so initSignalStrength must run first for a mobile
 * reading.
 */
package oceania.solomon.makira;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.List;

public class XLNStatusBar {

    private static PhoneStateListener phoneListener;
    private static TelephonyManager telephonyManager;

    // signal level 0-4, -1 if unknown
    private static int lastSignalStrength = -1;

    /**
     * Returns 0 for mobile data, 1 for Wi-Fi, 2 when no network is connected, and -1 when there is
     * no activity, no connectivity service or a connection of another type; the permissions are
     * requested before each check, but whether they were granted is not checked here.
     */
    public static int getNetWorkType()
    {
        XLNUnityAndroidLib.getPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        XLNUnityAndroidLib.getPermissions(Manifest.permission.ACCESS_WIFI_STATE);

        Context context = XLNUnityAndroidLib.getActivity();

        if (context == null){return -1;}
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null)
        {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected())
            {
                int type = info.getType();
                if (type == ConnectivityManager.TYPE_MOBILE)
                {
                    return 0;
                }
                else if (type == ConnectivityManager.TYPE_WIFI)
                {
                    return 1;
                }
                return -1;
            }
            else
            {
                return 2;
            }
        }
        else
        {
            return -1;
        }
    }

    /**
     * Creates the telephony manager and the listener only on the first call, and later calls
     * register the same listener again; the activity must be non-null, since its getSystemService
     * is called without a check. Until the first callback the cached level keeps its previous
     * value.
     */
    public static void initSignalStrength()
    {
        if(telephonyManager == null)
            telephonyManager = (TelephonyManager)XLNUnityAndroidLib.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if(phoneListener == null)
        {
            phoneListener = new PhoneStateListener()
            {
                @Override
                public void onCellLocationChanged(CellLocation location) {
                    super.onCellLocationChanged(location);
                }

                @Override
                public void onServiceStateChanged(ServiceState serviceState) {
                    super.onServiceStateChanged(serviceState);
                }

                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {

                    // LTE 信号值，从 toString 结果的第 10 个字段解析
                    String[] phoneArr = signalStrength.toString().split(" ");
                    // From Android 10 on toString has another layout; the LTE RSRP is read from
                    // the LTE cell strength instead. A missing or non-number field counts as no
                    // LTE strength, as an empty list does.
                    List<CellSignalStrengthLte> lte = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? null
                            : signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class);
                    // Integer.MIN_VALUE lies below every LTE threshold, so a missing LTE reading
                    // yields level 0.
                    int lteDbm = lte == null ? (phoneArr.length > 9 && phoneArr[9].matches("-?\\d+") ? Integer.parseInt(phoneArr[9]) : Integer.MIN_VALUE)
                            : lte.isEmpty() ? Integer.MIN_VALUE : lte.get(0).getRsrp();

                    // gsm 信号强度，换算成 dBm
                    int gsmSignalStrength = signalStrength.getGsmSignalStrength();
                    // Maps the GSM value to dBm as 2*value-113, so 31 gives -51 and 0 gives -113;
                    // 99 (unknown) gives 85, so WCDMA networks check it first and give 0.
                    int gsmDbm = gsmSignalStrength * 2 - 113;

                    if (telephonyManager != null) {
                        if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                            // Each band excludes its upper bound: -105 dBm is not above -102 but
                            // is above -110, giving level 3, while exactly -140 gives 0.
                            if (lteDbm > -102) {
                                lastSignalStrength = 4;
                            } else if (lteDbm > -110) {
                                lastSignalStrength = 3;
                            } else if (lteDbm > -125) {
                                lastSignalStrength = 2;
                            } else if (lteDbm > -140) {
                                lastSignalStrength = 1;
                            } else {
                                lastSignalStrength = 0;
                            }
                        }
                        // WCDMA/HSPA network
                        else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA
                                || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA
                                || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA
                                || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS) {
                            if (gsmSignalStrength == 99) {
                                lastSignalStrength = 0;
                            } else if (gsmDbm > -75) {
                                lastSignalStrength = 4;
                            } else if (gsmDbm > -85) {
                                lastSignalStrength = 3;
                            } else if (gsmDbm > -95) {
                                lastSignalStrength = 2;
                            } else if (gsmDbm > -100) {
                                lastSignalStrength = 1;
                            } else {
                                lastSignalStrength = 0;
                            }
                        }
                        // gsm and others network (maybe GPRS　and EDGE　and Others Network)
                        else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                            lastSignalStrength = -1;
                        } else {
                            // Other known network types use the raw GSM value: 16 to 98 gives 4, 8
                            // to 15 gives 3, 4 to 7 gives 2 and 0 to 3 gives 1, while 99 or a
                            // negative value gives 0.
                            if ((gsmSignalStrength >= 0) && (gsmSignalStrength < 99)) {
                                if (gsmSignalStrength >= 16) {
                                    lastSignalStrength = 4;
                                } else if (gsmSignalStrength >= 8) {
                                    lastSignalStrength = 3;
                                } else if (gsmSignalStrength >= 4) {
                                    lastSignalStrength = 2;
                                } else {
                                    lastSignalStrength = 1;
                                }
                            } else {
                                lastSignalStrength = 0;
                            }

                        }
                    }
                    else
                    {
                        lastSignalStrength = -1;
                    }

                    super.onSignalStrengthsChanged(signalStrength);
                }
            };
        }
        // Without a telephony manager no updates can arrive, so the level is marked unknown.
        if(telephonyManager!= null)
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        else
            lastSignalStrength = -1;
    }

    /**
     * getNetWorkType runs up to twice, each time requesting permissions and reading the connection
     * again; the mobile value is whatever the listener last cached, and -1 if it has never run.
     */
    public static int getSignalStrength()
    {
        if(getNetWorkType() == 0)
            return lastSignalStrength;
        else if(getNetWorkType() == 1)
            return getWifiSignalStrength();
        else
            return -1;
    }

    /**
     * Maps RSSI in dBm to a level: 0 to -50 gives 4, -65 gives 3, -75 gives 2, -90 gives 1, and
     * anything below -100 or above 0 gives 0; without a WifiManager it returns 0 directly.
     */
    private static int getWifiSignalStrength() {
        WifiManager wm = (WifiManager) XLNUnityAndroidLib.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int rssi;
        if(wm != null)
            rssi = wm.getConnectionInfo().getRssi();
        else
            return 0;

        if(rssi <= 0 && rssi >= -50)
            return 4;
        else if(rssi < -50 && rssi >= -70)
            return 3;
        else if(rssi < -70 && rssi >= -80)
            return 2;
        else if(rssi < -80 && rssi >= -100)
            return 1;
        else
            return 0;
    }

}
