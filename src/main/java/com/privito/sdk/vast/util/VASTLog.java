package com.privito.sdk.vast.util;

import android.support.annotation.NonNull;
import android.util.Log;

/**
 * Log of the VAST player. Errors are always written; debug lines only in debug mode.
 */
public final class VASTLog {

    private static final String TAG = "PrivitoVAST";

    private static volatile boolean debugMode;

    private VASTLog() {
    }

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static void d(@NonNull String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }

    public static void e(@NonNull String message) {
        Log.e(TAG, message);
    }
}
