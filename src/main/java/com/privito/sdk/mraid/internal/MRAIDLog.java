package com.privito.sdk.mraid.internal;

import android.support.annotation.NonNull;
import android.util.Log;

/**
 * Log of the MRAID part. Nothing is written until debug mode is switched on.
 */
public final class MRAIDLog {
    @NonNull
    private static final String TAG = "Privito-MRAID";

    private static volatile boolean debugMode;

    private MRAIDLog() {
    }

    public static void setDebugMode(final boolean enabled) {
        debugMode = enabled;
    }

    public static void v(@NonNull final String message) {
        if (debugMode) {
            Log.v(TAG, message);
        }
    }

    public static void d(@NonNull final String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }
}
