/*
 * Stream helpers. copy moves bytes from an input stream to an output stream in 8 KB chunks until
 * the end of the stream. toByteArray and readBytes collect that copy in memory. closeQuietly
 * closes a resource and discards its IOException.
 */
package com.privito.sdk.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {

    private IoUtils() {
    }

    /**
     * A null closeable is skipped. Only IOException is swallowed, so a runtime exception thrown by
     * close still propagates.
     */
    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Copies the whole stream and returns the number of bytes copied. Neither stream is closed.
     */
    public static long copy(@NonNull InputStream in, @NonNull OutputStream out) throws IOException {
        final byte[] buffer = new byte[8192];
        long count = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            // The count is a long, so totals past 2 GB stay correct.
            count += read;
        }
        return count;
    }

    @NonNull
    public static byte[] toByteArray(@NonNull InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    @NonNull
    public static byte[] readBytes(@NonNull InputStream in) throws IOException {
        return toByteArray(in);
    }
}
