/*
 * Decodes streams into bitmaps one at a time and returns null instead of failing when decoding
 * runs out of memory.
 */
package com.privito.sdk.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.InputStream;

final class BitmapDecoder {
    private static final Object LOCK = new Object();

    @Nullable
    static Bitmap decodeStream(@NonNull InputStream is) {
        // The static lock is shared by every caller, so at most one decode runs at a time.
        synchronized (LOCK) {
            try {
                return BitmapFactory.decodeStream(is, null, null);
            } catch (OutOfMemoryError ignored) {
                return null;
            }
        }
    }
}
