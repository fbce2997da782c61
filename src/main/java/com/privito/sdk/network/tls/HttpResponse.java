/*
 * Immutable result of one HTTP exchange: status, content length, message, headers, content type
 * and a parsed body, assembled by ResponseBuilder. build fills unset fields with defaults: status
 * 0, length -1, no headers, and a body whose value is null. The response therefore never holds a
 * null body or header map. getBody unwraps the parsed value and casts it to whatever type the
 * caller assigns it to.
 */
package com.privito.sdk.network.tls;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Contain basic info and parsed body of the server response to the request.
 */
public class HttpResponse {

    /**
     * Non-null after build, because EmptyBody is used when no body was set.
     */
    @NonNull
    private final ParsedResponse<?> body;

    @NonNull
    private final Map<String, String> headers;

    private final int statusCode;

    /**
     * -1 when unknown, which is also what HttpURLConnection reports when the length is not given.
     */
    private final long contentLength;

    @Nullable
    private final String message;

    @Nullable
    private final String contentType;

    private HttpResponse(@NonNull final ParsedResponse<?> body,
                         final int statusCode,
                         final long contentLength,
                         @Nullable final String message,
                         @NonNull final Map<String, String> headers,
                         @Nullable final String contentType) {
        this.body = body;
        this.statusCode = statusCode;
        this.contentLength = contentLength;
        this.message = message;
        // Copied and made read-only, so the builder's map can change without affecting this
        // response.
        this.headers = Collections.unmodifiableMap(new HashMap<>(headers));
        this.contentType = contentType;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getBody() {
        // The cast is unchecked. Assigning to a type that does not match the parser's value
        // compiles, but throws ClassCastException in the caller. With the client's StringParser,
        // the value is a String.
        return (T) body.getValue();
    }

    /**
     * Builder object for {@link HttpResponse}
     * @see {@link ResponseBuilder#build()}
     */
    public static final class ResponseBuilder {

        @Nullable
        private ParsedResponse<?> body;

        @Nullable
        private Integer statusCode;

        @Nullable
        private Long contentLength;

        @Nullable
        private String message;

        @Nullable
        private Map<String, String> headers;

        @Nullable
        private String contentType;

        @NonNull
        public ResponseBuilder setBody(@Nullable final ParsedResponse<?> body) {
            this.body = body;
            return this;
        }

        @NonNull
        public ResponseBuilder setStatusCode(@Nullable final Integer statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        @NonNull
        public ResponseBuilder setContentLength(@Nullable final Integer contentLength) {
            // Takes an Integer, matching the int from HttpURLConnection.getContentLength, and
            // widens it to long. Null stays null so that build applies -1.
            this.contentLength = contentLength == null ? null : contentLength.longValue();
            return this;
        }

        @NonNull
        public ResponseBuilder setMessage(@Nullable final String message) {
            this.message = message;
            return this;
        }

        @NonNull
        public ResponseBuilder setHeaders(@Nullable final Map<String, String> headers) {
            // Copied, so later changes to the caller's map do not reach the builder.
            this.headers = headers == null ? null : new HashMap<>(headers);
            return this;
        }

        @NonNull
        public ResponseBuilder setContentType(@Nullable final String contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * If some fields are empty - use defaults
         */
        @NonNull
        public HttpResponse build() {
            if (statusCode == null) {
                // A status of 0 marks a response built without one.
                statusCode = 0;
            }
            if (contentLength == null) {
                contentLength = -1L;
            }
            if (headers == null) {
                headers = Collections.emptyMap();
            }
            if (body == null) {
                body = new EmptyBody();
            }
            return new HttpResponse(body, statusCode, contentLength, message, headers, contentType);
        }

        /**
         * Body whose value is always null, used when none was set.
         */
        private static class EmptyBody implements ParsedResponse<Object> {

            @Nullable
            @Override
            public Object getValue() {
                return null;
            }

        }

    }

}
