package com.privito.sdk.mediation;

import android.support.annotation.Nullable;

/**
 * How a mediation adapter's load ended; sent to the server by name.
 */
public enum AdapterStatus {
    OK,
    EMPTY,
    ERROR;

    @Nullable
    public static AdapterStatus parse(@Nullable String value) {
        if (value != null) {
            for (AdapterStatus status : values()) {
                if (status.name().equalsIgnoreCase(value)) {
                    return status;
                }
            }
        }
        return null;
    }
}
