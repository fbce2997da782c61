package com.privito.sdk.network.tls;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the body stream of a response with the given status code.
 */
public interface ResponseParser<T> {
    @NonNull
    ParsedResponse<T> parse(int statusCode, @NonNull InputStream stream) throws IOException;
}
