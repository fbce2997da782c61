package com.privito.sdk.network.tls;

import android.support.annotation.NonNull;

import java.io.IOException;

/**
 * A link of the {@link HttpClient}'s request chain: it may change the request or parser and pass
 * them on through {@link RequestChain#proceed}, or answer itself.
 */
public interface Interceptor {

    @NonNull
    HttpResponse intercept(@NonNull RequestChain chain) throws IOException;

    interface RequestChain {
        @NonNull
        HttpResponse proceed(@NonNull HttpRequest request, @NonNull ResponseParser<?> parser) throws IOException;
    }
}
