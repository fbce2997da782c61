/*
 * Each method passes its message, and the throwable where one is given, unchanged to the
 * PrivitoLogger method of the same level. The class is not final, so a subclass handed to the
 * adapters' build methods can send their output elsewhere.
 */
package com.privito.sdk.mediation;

import android.support.annotation.Nullable;

import com.privito.sdk.utils.PrivitoLogger;

/**
 * The log handed to mediation adapters; {@link #LOGGER} writes to the SDK's log.
 */
public class MediationLogger {

    public static final MediationLogger LOGGER = new MediationLogger();

    public void debug(@Nullable String message) {
        PrivitoLogger.debug(message);
    }

    public void info(@Nullable String message) {
        PrivitoLogger.info(message);
    }

    public void error(@Nullable String message) {
        PrivitoLogger.error(message);
    }

    public void error(@Nullable String message, @Nullable Throwable throwable) {
        PrivitoLogger.error(message, throwable);
    }
}
