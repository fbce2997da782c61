/*
 * Base for request payloads. It holds the content type and declared length that HttpClient sends
 * as Content-Type and Content-Length headers, and leaves subclasses to stream the bytes through
 * writeTo.
 */
package com.privito.sdk.network.tls;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Request body object, describes future content of the request.
 */
public abstract class RequestBody {

    @NonNull
    private final String contentType;

    /**
     * Sent as Content-Length, so it must equal the number of bytes writeTo writes.
     */
    private final long contentLength;

    public RequestBody(@NonNull final String contentType, final long contentLength) {
        this.contentType = contentType;
        this.contentLength = contentLength;
    }

    public long getContentLength() {
        return contentLength;
    }

    @NonNull
    public String getContentType() {
        return contentType;
    }

    /**
     * Called with the connection's output stream. HttpClient flushes and closes that stream after
     * this returns.
     */
    public abstract void writeTo(@NonNull OutputStream out) throws IOException;

}
