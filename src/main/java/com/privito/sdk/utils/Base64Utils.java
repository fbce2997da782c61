/*
 * Wraps Android's Base64 with DEFAULT flags and turns its unchecked failures into the checked
 * CodecException, so callers must handle them.
 */
package com.privito.sdk.utils;

import android.support.annotation.NonNull;
import android.util.Base64;

public final class Base64Utils {

    private Base64Utils() {
    }

    @NonNull
    public static String encode(@NonNull byte[] data) throws CodecException {
        try {
            // DEFAULT pads with '=' and breaks the output into lines of 76 characters.
            return Base64.encodeToString(data, Base64.DEFAULT);
        } catch (RuntimeException e) {
            throw new CodecException("Base64 encoding failed", e);
        }
    }

    @NonNull
    public static byte[] decode(@NonNull String data) throws CodecException {
        try {
            // Bad characters or padding raise IllegalArgumentException, which is reported as
            // CodecException.
            return Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new CodecException("Base64 decoding failed", e);
        }
    }
}
