/*
 * Request body held in memory as a byte array. The String constructor encodes the text as UTF-8,
 * and the length is the byte count, so "é" reports 2, not 1.
 */
package com.privito.sdk.network.tls;

import android.support.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * {@link RequestBody} containing data from a byte array.
 */
public class ByteArrayBody extends RequestBody {

    @NonNull
    private final byte[] bytes;

    @NonNull
    private final InputStream stream;

    public ByteArrayBody(@NonNull final String text, @NonNull final String contentType) throws UnsupportedEncodingException {
        this(text.getBytes("UTF-8"), contentType);
    }

    public ByteArrayBody(@NonNull final byte[] bytes, @NonNull final String contentType) {
        super(contentType, bytes.length);
        // Cloned, so later changes to the caller's array do not alter what writeTo sends.
        this.bytes = bytes.clone();
        this.stream = new ByteArrayInputStream(bytes);
    }

    @Override
    public void writeTo(@NonNull final OutputStream out) throws IOException {
        // Writes the whole array on every call, so the same body can be written more than once.
        out.write(bytes);

    }
}
