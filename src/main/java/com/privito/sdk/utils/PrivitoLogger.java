/*
 * Static logger that writes under one tag. debug and info check a shared flag before writing,
 * while warn and error always write. setDebugMode flips that flag for the whole process.
 */
package com.privito.sdk.utils;

import android.support.annotation.Nullable;
import android.util.Log;

/**
 * The SDK's log. Debug and info lines are written only in debug mode; warnings and errors always.
 */
public final class PrivitoLogger {

    private static final String TAG = "Privito";

    /**
     * Volatile, so a switch made on one thread is seen by logging calls on every other thread.
     */
    private static volatile boolean debugMode;

    private PrivitoLogger() {
    }

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void debug(@Nullable String message) {
        if (debugMode) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void info(@Nullable String message) {
        if (debugMode) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void warn(@Nullable String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(@Nullable String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(@Nullable String message, @Nullable Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
