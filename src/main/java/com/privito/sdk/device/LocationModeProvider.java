/*
 * Reports the device's location mode as "high", "sensorsOnly" or "batterySaving", or null when it
 * is off or cannot be read. The static initializer picks a reader once, by API level. From KitKat
 * on it reads the integer LOCATION_MODE setting; before that it infers the mode from the
 * allowed-providers list. getLocationMode only delegates to the chosen reader.
 */
package com.privito.sdk.device;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

public final class LocationModeProvider {
    @NonNull
    private static LocationModeReader locationModeReader;

    static {
        // Decided once per process. The KitKat reader is only constructed behind this check, which
        // honours its RequiresApi.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            locationModeReader = new KitKatLocationModeReader();
        } else {
            locationModeReader = new LegacyLocationModeReader();
        }
    }

    @Nullable
    public static String getLocationMode(@NonNull final Context context) {
        return locationModeReader.readLocationMode(context);
    }

    private interface LocationModeReader {
        @Nullable String readLocationMode(final Context context);
    }

    private static final class LegacyLocationModeReader implements LocationModeReader {
        @Override
        @Nullable
        public String readLocationMode(@NonNull final Context context) {
            final String locationProviders = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED
            );
            // The setting is a comma-separated provider list, and contains is a substring test.
            // For example, "gps,network" gives "high", "gps" gives "sensorsOnly" and "network"
            // gives "batterySaving". A null or empty list, or one naming neither provider, falls
            // through to null.
            if (!TextUtils.isEmpty(locationProviders)) {
                if (locationProviders.contains(LocationManager.GPS_PROVIDER) &&
                        locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                    return "high";
                } else if (locationProviders.contains(LocationManager.GPS_PROVIDER)) {
                    return "sensorsOnly";
                } else if (locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                    return "batterySaving";
                }
            }
            return null;
        }
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private static final class KitKatLocationModeReader implements LocationModeReader {
        @Override
        @Nullable
        public String readLocationMode(@NonNull final Context context) {
            try {
                final int locationMode = Settings.Secure.getInt(
                        context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE
                );
                // LOCATION_MODE_OFF and any unlisted value fall through to null. A missing setting
                // also ends at null through the caught exception.
                if (locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                    return "high";
                } else if (locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
                    return "sensorsOnly";
                } else if (locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
                    return "batterySaving";
                }
            } catch (Settings.SettingNotFoundException ignored) {
            }
            return null;
        }
    }
}
