/*
 * An expiry window. The absolute wall-clock deadline is fixed when the object is built, from a
 * duration or from JSON minutes, and isActive tells whether that deadline has passed or whether
 * the expiration is permanent.
 */
package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

public final class Expiration {

    private final long durationMillis;
    private final long expiresAt;
    private final boolean permanent;

    private Expiration(long durationMillis, boolean permanent) {
        this.durationMillis = durationMillis;
        this.permanent = permanent;
        // A zero duration gives no deadline, with expiresAt at 0, so the Expiration is active only
        // if it is permanent.
        this.expiresAt = durationMillis != 0 ? System.currentTimeMillis() + durationMillis : 0L;
    }

    /*package*/ boolean isActive() {
        // Based on the wall clock, so changing the device time moves the result.
        return permanent || expiresAt > System.currentTimeMillis();
    }

    public static class Builder {

        @Nullable
        private Long durationMillis;
        @Nullable
        private Boolean permanent;

        public Builder() {
        }

        // Without a "minutes" value the expiration is permanent
        public Builder(@NonNull JSONObject jsonObject) {
            permanent = true;
            // -1 serves as the missing marker, so "minutes": -1 also means permanent. Example:
            // "minutes": 5 gives 300000 ms. "minutes": 0 gives zero duration and not permanent,
            // which is never active.
            if (jsonObject.optInt("minutes", -1) != -1) {
                this.durationMillis = jsonObject.optInt("minutes") * 60L * 1000L;
                permanent = false;
            }
        }

        @NonNull
        public Builder setDuration(@Nullable Long duration) {
            this.durationMillis = duration;
            return this;
        }

        @NonNull
        public Builder setPermanent(@Nullable Boolean permanent) {
            this.permanent = permanent;
            return this;
        }

        @NonNull
        public Expiration build() {
            // Unset fields default to zero duration and not permanent, so a bare new
            // Builder().build() is never active.
            if (durationMillis == null) {
                durationMillis = 0L;
            }
            if (permanent == null) {
                permanent = false;
            }
            return new Expiration(durationMillis, permanent);
        }
    }

}
