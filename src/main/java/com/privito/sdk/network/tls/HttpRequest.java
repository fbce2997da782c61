/*
 * Immutable HTTP request made up of a url, method, headers and an optional body, created through
 * RequestBuilder. toBuilder copies a request into a builder with its own header map, so edits
 * produce a new request and leave the original unchanged. build requires a non-empty url and falls
 * back to GET and no headers when none were set.
 */
package com.privito.sdk.network.tls;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class HttpRequest {

    @NonNull
    private final String url;

    @NonNull
    private final HttpMethod method;

    @NonNull
    private final Map<String, String> headers;

    @Nullable
    private final RequestBody body;

    private HttpRequest(@NonNull final String url,
                        @NonNull final HttpMethod method,
                        @NonNull final Map<String, String> headers,
                        @Nullable final RequestBody body) {
        this.url = url;
        this.method = method;
        // The headers are copied and wrapped read-only, so neither the caller's map nor the
        // getHeaders result can change them later.
        this.headers = Collections.unmodifiableMap(new HashMap<>(headers));
        this.body = body;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @NonNull
    public HttpMethod getMethod() {
        return method;
    }

    @NonNull
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Nullable
    public RequestBody getBody() {
        return body;
    }

    @NonNull
    public RequestBuilder toBuilder() {
        return new RequestBuilder(this);
    }

    /**
     * Builder object for the HttpRequest message created via
     * {@link RequestBuilder#build()}
     */
    public static final class RequestBuilder {

        @Nullable
        private String url;

        @Nullable
        private HttpMethod method;

        @Nullable
        private Map<String, String> headers;

        @Nullable
        private RequestBody body;

        public RequestBuilder() {
        }

        public RequestBuilder(@NonNull final HttpRequest request) {
            this.url = request.url;
            this.method = request.method;
            // A fresh HashMap is needed because the request's map is read-only and addHeader
            // writes into this one.
            this.headers = new HashMap<>(request.headers);
            // The body object is shared with the original request, not copied.
            this.body = request.body;

        }

        @NonNull
        public RequestBuilder setUrl(@Nullable final String url) {
            this.url = url;
            return this;
        }

        @NonNull
        public RequestBuilder setMethod(@Nullable final HttpMethod method) {
            this.method = method;
            return this;
        }

        @NonNull
        public RequestBuilder setBody(@Nullable final RequestBody body) {
            this.body = body;
            return this;
        }

        @NonNull
        public RequestBuilder addHeader(@NonNull final String key, @NonNull final String value) {
            // The map is created on the first header. Adding an existing key replaces its value.
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put(key, value);
            return this;
        }

        @NonNull
        public HttpRequest build() {
            // A null or empty url throws IllegalArgumentException. Method and headers have
            // defaults, but the url does not.
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url");
            }
            if (method == null) {
                method = HttpMethod.GET;
            }
            if (headers == null) {
                headers = Collections.emptyMap();
            }
            return new HttpRequest(url, method, headers, body);
        }

    }

}
