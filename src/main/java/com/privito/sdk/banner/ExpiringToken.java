/*
 * Holds a token string with a time-to-live in minutes and fixes its expiry instant at
 * construction; the builder requires both "key" and "ttl" in the JSON and wraps parse failures in
 * a ResponseException.
 */
package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.privito.sdk.network.response.ResponseException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExpiringToken {

    private final int ttl;

    private final long expiresAt;

    @Nullable
    private String token;


    private ExpiringToken(@Nullable final String token, final int ttl) {
        this.token = token;
        this.ttl = ttl;
        // ttl counts minutes, and the long literals keep the product in long arithmetic: ttl 5
        // adds 300000 ms to the current time.
        this.expiresAt = System.currentTimeMillis() + ttl * 60L * 1000L;
    }

    boolean isExpired() {
        return TextUtils.isEmpty(token) || expiresAt < System.currentTimeMillis();
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(token) && expiresAt > System.currentTimeMillis();
    }

    @Nullable
    public String getToken() {
        return token;
    }

    void clearToken() {
        // Once cleared, isExpired reports true and isValid reports false whatever the time.
        token = null;
    }

    public static class Builder {

        @Nullable
        private final String key;

        @Nullable
        private Integer ttl;

        public Builder(@NonNull final JSONObject jsonObject) throws ResponseException {
            try {
                key = jsonObject.getString("key");
                ttl = jsonObject.getInt("ttl");
            } catch (JSONException e) {
                // A missing or non-numeric key or ttl ends here, with the raw JSON in the message.
                throw new ResponseException("Couldn't parse response: [" + jsonObject + "]", e);
            }
        }

        @NonNull
        public ExpiringToken build() {
            if (null == ttl) {
                ttl = 0;
            }
            return new ExpiringToken(key, ttl);
        }
    }

}
