/*
 * Picks one identifier for the device along with a label naming its source. It tries the
 * advertising ID first, then the Android ID, and finally a random UUID kept in the app's default
 * shared preferences so it survives restarts.
 */
package com.privito.sdk.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceId {

    @NonNull
    public final String id;
    @NonNull
    public final String type;

    public DeviceId(@NonNull String id, @NonNull String type) {
        this.id = id;
        this.type = type;
    }

    @SuppressLint("HardwareIds")
    @NonNull
    public static DeviceId resolve(Context context) {
        // Without a context nothing can be read or stored, so a fresh UUID is returned that
        // differs on every call.
        if (context == null) {
            return new DeviceId(UUID.randomUUID().toString(), "INTERNAL_ID");
        }
        final String advertisingId = fetchAdvertisingId(context);
        // A null or empty advertising ID falls through to the next source.
        if (!TextUtils.isEmpty(advertisingId)) {
            return new DeviceId(advertisingId, "GAID");
        }

        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return new DeviceId(androidId, "ANDROID_ID");
        }

        return new DeviceId(getOrCreateInstallId(context), "INTERNAL_ID");
    }

    @Nullable
    static String fetchAdvertisingId(@NonNull Context context) {
        final AdvertisingIdInfoRetriever retriever = new AdvertisingIdInfoRetriever(context);
        return retriever.getAdvertisingId();
    }

    /**
     * The first call creates and stores a UUID, and later calls return the stored one until the
     * app's data is cleared. apply() writes asynchronously, but the in-memory preferences already
     * hold the value for the next read.
     */
    @NonNull
    static String getOrCreateInstallId(@NonNull Context context) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String id = pref.getString("com.privito.sdk.android", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            pref.edit().putString("com.privito.sdk.android", id).apply();
        }
        return id;
    }
}
