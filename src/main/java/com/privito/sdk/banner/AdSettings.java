/*
 * Holds an optional capacity range and an optional lifetime in milliseconds. The nested builder
 * starts empty or reads a JSON object's "capacity" object and "ttl" seconds, and build() turns it
 * into these settings.
 */
package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import org.json.JSONObject;

public class AdSettings {

    @Nullable
    @VisibleForTesting
    final Range capacity;

    @Nullable
    @VisibleForTesting
    final Long lifetime;

    protected AdSettings(@Nullable Range capacity, @Nullable Long lifetime) {
        this.capacity = capacity;
        this.lifetime = lifetime;
    }

    public static class AdSettingsBuilder {

        @Nullable
        protected Range.Builder capacity;

        @Nullable
        protected Long lifetime;

        public AdSettingsBuilder() {
        }

        public AdSettingsBuilder(@NonNull JSONObject settings) {
            if (settings.optJSONObject("capacity") != null) {
                capacity = new Range.Builder(settings.optJSONObject("capacity"));
            }
            // A "ttl" of -1, or no "ttl" at all, leaves the lifetime unset; a ttl of 30 gives
            // 30000 ms.
            if (settings.optInt("ttl", -1) != -1) {
                lifetime = settings.optInt("ttl") * 1000L;
            }
        }

        @Nullable
        public AdSettings build() {
            // A negative lifetime, such as one from a ttl of -5, is dropped so no lifetime is
            // passed on.
            if (lifetime != null && lifetime < 0) {
                lifetime = null;
            }
            return new AdSettings(capacity != null ? capacity.build() : null, lifetime);
        }

    }

}
