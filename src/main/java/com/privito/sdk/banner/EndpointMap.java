/*
 * Holds server endpoints: a handshake URL in a static field, and a map from ad format to endpoint
 * in one shared instance. The base endpoint comes from the privito.endpoint system property when
 * it is set. Handshake URLs are stored without a trailing slash and format endpoints with one, so
 * callers can append paths consistently.
 */
package com.privito.sdk.banner;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.utils.PrivitoLogger;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EndpointMap {
    @NonNull
    public static final String ENDPOINT = System.getProperty("privito.endpoint", "https://api.adserver.example");
    @NonNull
    private static final EndpointMap INSTANCE = new EndpointMap();

    @NonNull
    private final Map<String, String> endpointMap = new ConcurrentHashMap<>();
    @Keep
    @NonNull
    private static String handshakeURL = ENDPOINT;

    private EndpointMap() {
    }

    @NonNull
    public static EndpointMap getInstance() {
        return INSTANCE;
    }

    @NonNull
    public static String getHandshakeUrl() {
        return handshakeURL;
    }

    /**
     * Writes the static field through reflection and strips one trailing slash, so "host/" becomes
     * "host". Reflection failures propagate to the caller.
     */
    public static void setHandshakeUrl(@NonNull final String handshakeURL) throws NoSuchFieldException, IllegalAccessException {
        final Field handshakeUrlField = EndpointMap.class.getDeclaredField("handshakeURL");
        handshakeUrlField.setAccessible(true);
        handshakeUrlField.set(null, handshakeURL.endsWith("/") ? handshakeURL.substring(0, handshakeURL.length() - 1) : handshakeURL);
    }

    /**
     * Both values are required, otherwise the pair is dropped with a debug log. An endpoint "a/b"
     * is stored as "a/b/".
     */
    public void putEndpoint(@Nullable String format, @Nullable String endpoint) {
        if (format != null && endpoint != null) {
            endpointMap.put(format, endpoint.endsWith("/") ? endpoint : endpoint + "/");
        } else {
            PrivitoLogger.debug("Not correct values for endpoint");
        }
    }

    /**
     * Returns null for an unknown format. A null format throws, because ConcurrentHashMap rejects
     * null keys.
     */
    @Nullable
    public String getEndpoint(String format) {
        String endpoint = null;
        if (endpointMap.containsKey(format)) {
            endpoint = endpointMap.get(format);
        }
        return endpoint;
    }
}
