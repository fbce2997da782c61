/*
 * Immutable pair of mobile country and network codes, validated on construction. Any held MCC is
 * exactly 3 digits and any MNC is 2 or 3 digits.
 */
package com.privito.sdk.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Represents the MCC and MNC value.
 */
public class MccMnc {

    @NonNull
    public final String mcc;

    @NonNull
    public final String mnc;

    public MccMnc(@Nullable final String mcc, @Nullable final String mnc) throws IllegalArgumentException {
        if (mcc == null || !isDigitsOnly(mcc) || mcc.length() != 3) {
            throw new IllegalArgumentException("MCC must be digits only and have 3 chars length.");
        }
        // For example, "01" and "410" pass, while "1" or "4101" throw IllegalArgumentException.
        if (mnc == null || !isDigitsOnly(mnc) || mnc.length() > 3 || mnc.length() < 2) {
            throw new IllegalArgumentException("MNC must be digits only and have from 2 to 3 chars length.");
        }
        this.mcc = mcc;
        this.mnc = mnc;
    }

    private static boolean isDigitsOnly(@NonNull final CharSequence str) {
        for (int i = 0, n = str.length(); i < n; i++) {
            // Character.isDigit accepts any Unicode decimal digit, not only ASCII 0 to 9. An empty
            // string returns true here, but the length checks reject it.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
