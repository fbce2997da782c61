/*
 * Gathers device facts into two bundles. getInstance builds a DeviceProfile once per process
 * (screen size, locale, WebView user agent and device id) and caches it in a volatile field under
 * double-checked locking. collectDeviceSnapshot recomputes the changing values (location,
 * connection type, orientation and carrier) on every call. Lookups that need a permission check it
 * first and fall back to UNKNOWN or null when it is missing.
 */
package com.privito.sdk.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import com.privito.sdk.network.GeoPoint;
import com.privito.sdk.network.MccMnc;
import com.privito.sdk.utils.PrivitoLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DeviceInfo {
    /**
     * Written by the main-thread runnable in fetchUserAgent and read by the waiting thread; it
     * starts as the empty string.
     */
    @Nullable
    private static String userAgent = "";
    private static volatile DeviceProfile cachedDeviceProfile;

    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Nullable
    private static String fetchUserAgent(final Context context) {
        // Creates a WebView on the main thread, as WebView requires, and blocks the calling thread
        // for up to 3 seconds until that finishes. The finally block counts down even when the
        // WebView fails, so the wait also ends early on error. After a timeout or interruption,
        // the method returns whatever userAgent holds at that moment, which is the empty string if
        // it was never set.
        final CountDownLatch latch = new CountDownLatch(1);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    userAgent = new WebView(context).getSettings().getUserAgentString();
                } catch (Exception e) {
                    PrivitoLogger.error(e.getMessage(), e);
                } finally {
                    latch.countDown();
                }
            }
        });

        try {
            latch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            PrivitoLogger.error(e.getMessage(), e);
        }

        return userAgent;
    }

    @NonNull
    private static ConnectionType getConnectionType(@NonNull Context context) {
        // Without ACCESS_NETWORK_STATE the active network can't be queried, so UNKNOWN is
        // returned.
        if (!hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return ConnectionType.UNKNOWN;
        }

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = connectivityManager.getActiveNetworkInfo();

        if (network == null) {
            return ConnectionType.UNKNOWN;
        }

        // Only Wi-Fi and mobile are told apart; any other transport, such as Ethernet, gives
        // UNKNOWN.
        if (network.getType() == ConnectivityManager.TYPE_WIFI) {
            return ConnectionType.WIFI;
        } else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
            return getMobileNetworkType(context);
        }

        return ConnectionType.UNKNOWN;
    }

    @NonNull
    private static ConnectionType getMobileNetworkType(@NonNull Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Maps the radio technology to a generation. GPRS, EDGE, CDMA and 1xRTT are 2G; the EVDO,
        // HSPA, UMTS and EHRPD types are 3G; LTE is 4G. IDEN and any type not listed here give
        // UNKNOWN.
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return ConnectionType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return ConnectionType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return ConnectionType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return ConnectionType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return ConnectionType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return ConnectionType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return ConnectionType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return ConnectionType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return ConnectionType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return ConnectionType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return ConnectionType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return ConnectionType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return ConnectionType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return ConnectionType.UNKNOWN;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return ConnectionType.MOBILE_4G;
            default:
                return ConnectionType.UNKNOWN;
        }
    }

    @NonNull
    private static Orientation getOrientation(@NonNull Context context) {
        Configuration config = context.getResources().getConfiguration();

        // Square or undefined configurations map to UNKNOWN.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return Orientation.LANDSCAPE;
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return Orientation.PORTRAIT;
        }

        return Orientation.UNKNOWN;
    }

    @Nullable
    private static MccMnc getCarrier(@NonNull Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator string is the MCC followed by the MNC: the first three characters are the
        // MCC and the rest is the MNC, so "12345" gives "123" and "45".
        final String carrier = telephonyManager.getNetworkOperator();
        // Empty when the device is not registered on a network.
        if (TextUtils.isEmpty(carrier)) {
            return null;
        }
        try {
            return new MccMnc(carrier.substring(0, 3), carrier.substring(3));
        } catch (IllegalArgumentException e) {
            PrivitoLogger.error("In carrier field got wrong params", e);
            return null;
        }
    }

    @NonNull
    private static GeoPoint getGeoPoint(@NonNull Context context) {
        // Always returns a GeoPoint; when no location is known, its lat and lon are left unset.
        final GeoPoint geoPoint = new GeoPoint();
        final Location location = getLastKnownLocation(context);

        if (location != null) {
            geoPoint.lat = location.getLatitude();
            geoPoint.lon = location.getLongitude();
        }

        return geoPoint;
    }

    @Nullable
    @SuppressLint("MissingPermission")
    public static Location getLastKnownLocation(@NonNull Context context) {
        // Either permission is enough for a lookup, and with neither the location service is never
        // touched.
        final boolean hasFinePermission = hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        final boolean hasCoarsePermission = hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!hasFinePermission && !hasCoarsePermission) {
            return null;
        }

        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }

        // GPS needs the fine permission and is preferred. Once this branch is taken its last fix
        // is returned as is, even null, and the network provider is not tried.
        if (hasFinePermission && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        // The network provider is used with the coarse permission only when the GPS branch was not
        // taken.
        if (hasCoarsePermission && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        return null;
    }

    /**
     * On API 17 and later getRealSize reports the full display including system bars; on API 13 to
     * 16 getSize excludes them. Older versions use the deprecated width and height getters.
     */
    @NonNull
    public static Point getScreenSize(@NonNull Context ctx) {
        final WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getRealScreenSize(display);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                return getScreenSizeApi13(display);
            } else {
                return getScreenSizeLegacy(display);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static Point getScreenSizeLegacy(@NonNull Display display) {
        return new Point(display.getWidth(), display.getHeight());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static Point getScreenSizeApi13(@NonNull Display display) {
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static Point getRealScreenSize(@NonNull Display display) {
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    @NonNull
    static LocaleInfo getLocaleInfo(@NonNull Context context) {
        String country = null;
        String language = null;

        // Country and language stay null when there is no configuration or locale, and LocaleInfo
        // also drops any value that is not two letters.
        final Configuration configuration = context.getResources().getConfiguration();
        if (configuration != null && configuration.locale != null) {
            country = configuration.locale.getCountry();
            language = configuration.locale.getLanguage();
        }

        return new LocaleInfo(country, language);
    }

    /**
     * The volatile field together with the second null check inside the lock ensures only one
     * profile is built, even when first calls race. Only the first call's context is used, and
     * that call may block during the user-agent wait.
     */
    @NonNull
    public static DeviceProfile getInstance(@NonNull Context context) {
        if (cachedDeviceProfile == null) {
            synchronized (DeviceInfo.class) {
                if (cachedDeviceProfile == null) {
                    cachedDeviceProfile = createDeviceProfile(context);
                }
            }
        }
        return cachedDeviceProfile;
    }

    @NonNull
    private static DeviceProfile createDeviceProfile(@NonNull Context context) {
        return new DeviceProfile.Builder()
                .setDisplaySize(getScreenSize(context))
                .setDeviceLocale(getLocaleInfo(context))
                .setUserAgent(fetchUserAgent(context))
                .setDeviceId(DeviceId.resolve(context))
                .build();
    }

    @NonNull
    public static DeviceSnapshot collectDeviceSnapshot(@NonNull Context context) {
        // Built fresh on each call and never cached, so it reflects location, network and rotation
        // at the time of the call.
        final DeviceSnapshot deviceSnapshot = new DeviceSnapshot();
        deviceSnapshot.setLocation(getGeoPoint(context));
        deviceSnapshot.setConnectionType(getConnectionType(context));
        deviceSnapshot.setOrientation(getOrientation(context));
        deviceSnapshot.setCarrier(getCarrier(context));
        return deviceSnapshot;
    }

    public enum ConnectionType {WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G, UNKNOWN}

    public enum Orientation {LANDSCAPE, PORTRAIT, UNKNOWN}

}
