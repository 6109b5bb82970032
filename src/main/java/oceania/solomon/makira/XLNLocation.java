/*
 * Singleton that obtains one location fix per request and reports it to a single delegate. If the
 * chosen provider has a last known location, that is returned at once. Otherwise the code
 * registers a listener and starts a 5-second CountDownTimer; whichever comes first among a fix,
 * the provider being disabled, or the timeout clears isBusy, tears down the other and calls the
 * delegate. The network provider is preferred over GPS, and coordinates of exactly (0, 0) are
 * reported as XLN_LOCATION_NOT_ENABLED.
 */
package oceania.solomon.makira;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class XLNLocation {
    /**
     * A single delegate shared by all requests; replacing it while a request is pending redirects
     * that request's result.
     */
    private XLNLocationDelegate delegate;
    private volatile static XLNLocation instance = null;
    /**
     * True from the start of a request until its result is delivered. It is read and written
     * without locking.
     */
    private boolean isBusy = false;

    /**
     * Timeout for the pending request; cancelled when a fix arrives or the provider is disabled.
     */
    private CountDownTimer mTimer;
    /**
     * The listener currently registered, kept so the timer's onFinish can unregister it.
     */
    private LocationListener mListener;

    public static XLNLocation sharedInstance() {
        if (instance == null) {
            synchronized (XLNLocation.class) {
                if (instance == null) {
                    instance = new XLNLocation();
                }
            }
        }
        return instance;
    }

    public XLNLocationDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(XLNLocationDelegate delegate) {
        this.delegate = delegate;
    }

    private XLNLocation() {

    }

    /**
     * On API 23 and above, requests ACCESS_FINE_LOCATION with request code 0 if it is not granted.
     * The request is asynchronous, so the current call continues before the user answers and can
     * still fail the permission check further down.
     */
    private void getPermissions() {
        final List<String> permissionsList = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (XLNUnityAndroidLib.getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (permissionsList.size() != 0) {
                XLNUnityAndroidLib.getActivity().requestPermissions(permissionsList.toArray(new
                                String[permissionsList.size()]),
                        0);
            }
        }
    }

    public void getCurrentLocation() {
        try {
            // Runs before the busy check, so even a rejected overlapping call can show the
            // permission prompt.
            getPermissions();
            // 若上一个请求仍在进行，则直接返回10001
            if (isBusy) {
                if (delegate != null) {
                    delegate.didGetLocationInfo(0, 0, XLNConfig.XLN_LOCATION_ISBUSY);
                }
                return;
            }

            // Each early return below resets isBusy before reporting XLN_LOCATION_FAIL, so a
            // failed request does not block the next one.
            isBusy = true;
            if (XLNUnityAndroidLib.getActivity() == null) {
                isBusy = false;
                if (delegate != null) {
                    delegate.didGetLocationInfo(0, 0, XLNConfig.XLN_LOCATION_FAIL);
                }
                return;
            }

            LocationManager locationManager = (LocationManager) XLNUnityAndroidLib.getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                isBusy = false;
                if (delegate != null) {
                    delegate.didGetLocationInfo(0, 0, XLNConfig.XLN_LOCATION_FAIL);
                }
                return;
            }

            // The false argument lists disabled providers too, so the provider chosen below may be
            // switched off.
            List<String> providers = locationManager.getProviders(false);
            if (providers == null) {
                isBusy = false;
                if (delegate != null) {
                    delegate.didGetLocationInfo(0, 0, XLNConfig.XLN_LOCATION_FAIL);
                }
                return;
            }

            String provider = "";
            // For example, a list of [gps, passive] selects gps, while a list containing neither
            // network nor gps ends with XLN_LOCATION_FAIL.
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else {
                isBusy = false;
                if (delegate != null) {
                    delegate.didGetLocationInfo(0, 0, XLNConfig.XLN_LOCATION_FAIL);
                }
                return;
            }

            // A grant of either fine or coarse location is enough to proceed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(XLNUnityAndroidLib.getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(XLNUnityAndroidLib.getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    isBusy = false;
                    if (delegate != null) {
                        delegate.didGetLocationInfo(0, 0, XLNConfig.XLN_LOCATION_FAIL);
                    }
                    return;
                }
            }

            // A cached fix answers immediately with no updates started. Its coordinates are
            // narrowed to float, about 7 significant digits, whereas the listener path passes full
            // doubles.
            Location lastLocation = locationManager.getLastKnownLocation(provider);
            if (lastLocation != null) {
                isBusy = false;
                if (lastLocation.getLongitude() == 0 && lastLocation.getLatitude() == 0) {
                    if (delegate != null) {
                        delegate.didGetLocationInfo((float) lastLocation.getLongitude(), (float) lastLocation.getLatitude(), XLNConfig.XLN_LOCATION_NOT_ENABLED);
                    }
                } else {
                    if (delegate != null) {
                        delegate.didGetLocationInfo((float) lastLocation.getLongitude(), (float) lastLocation.getLatitude(), 0);
                    }
                }
            } else {
                // Cancels any timer left over from an earlier request before replacing it.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }

                // 5000 ms timeout with 1000 ms ticks that do nothing. CountDownTimer and
                // requestLocationUpdates without an explicit Looper both bind to the calling
                // thread's Looper, so this method has to run on a Looper thread. Otherwise the
                // exception lands in the catch below.
                mTimer = new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        isBusy = false;
                        // By now mListener holds the listener registered below, because it is
                        // assigned right after the timer starts.
                        locationManager.removeUpdates(mListener);

                        if (delegate != null) {
                            delegate.didGetLocationInfo(0, 0, XLNConfig.XLN_LOCATION_NOT_ENABLED);
                        }
                    }
                };
                mTimer.start();

                // Minimum interval of 1 ms and minimum distance of 100 / 100 = 1 m. The listener
                // is stored in mListener within the same expression so the timer can unregister
                // it.
                locationManager.requestLocationUpdates(provider, 1, 100 / 100, mListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        isBusy = false;
                        // Unregistering immediately makes the listener one-shot, and cancelling
                        // the timer prevents a second, timeout result.
                        locationManager.removeUpdates(this);

                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }

                        if (location.getLongitude() == 0 && location.getLatitude() == 0) {
                            if (delegate != null) {
                                delegate.didGetLocationInfo(location.getLongitude(), location.getLatitude(), XLNConfig.XLN_LOCATION_NOT_ENABLED);
                            }
                        } else {
                            if (delegate != null) {
                                delegate.didGetLocationInfo(location.getLongitude(), location.getLatitude(), 0);
                            }
                        }
                    }

                    @Override
                    public void onStatusChanged(String s, int i, Bundle bundle) {

                    }

                    @Override
                    public void onProviderEnabled(String s) {

                    }

                    @Override
                    public void onProviderDisabled(String s) {
                        // If the provider is turned off while waiting, the request ends as
                        // XLN_LOCATION_NOT_ENABLED.
                        isBusy = false;
                        locationManager.removeUpdates(this);

                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }

                        if (delegate != null) {
                            delegate.didGetLocationInfo(0, 0, XLNConfig.XLN_LOCATION_NOT_ENABLED);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // Any unexpected exception, such as a SecurityException, resets isBusy and reports
            // XLN_LOCATION_FAIL.
            ex.printStackTrace();

            isBusy = false;
            if (delegate != null) {
                delegate.didGetLocationInfo(0, 0, XLNConfig.XLN_LOCATION_FAIL);
            }
        }
    }
}
