/*
 * Maps a response status, given either as text or as its position in the enum, to one of three
 * constants.
 */
package com.privito.sdk.mediation;

import android.support.annotation.Nullable;

// Response statuses of requests
public enum ResponseStatus {
    OK, EMPTY, ERROR;

    @Nullable
    public static ResponseStatus parse(@Nullable final String statusTxt) {
        // Matching ignores case, so "ok" and "Ok" both give OK; unknown text or null yields null.
        for (ResponseStatus status : values()) {
            if (status.name().equalsIgnoreCase(statusTxt)) {
                return status;
            }
        }

        return null;
    }

    @Nullable
    public static ResponseStatus parse(final int ordinal) {
        for (ResponseStatus status : values()) {
            if (status.ordinal() == ordinal) {
                return status;
            }
        }

        // Any ordinal other than 0 (OK), 1 (EMPTY) or 2 (ERROR) throws an exception instead of
        // returning null.
        throw new IllegalArgumentException("Invalid ResponseStatus: <" + ordinal + ">");
    }
}
