/*
 * Holds per-placement ad timing values and a native-video flag, built from JSON through Builder,
 * which fills in defaults for any field the JSON leaves out.
 */
package com.privito.sdk.network.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

public class AdSettings {

    public final int refreshInterval;
    public final int delayInterval;
    public final boolean nativeVideoAllowed;

    public AdSettings(int refreshInterval, int delayInterval, boolean nativeVideoAllowed) {
        this.refreshInterval = refreshInterval;
        this.delayInterval = delayInterval;
        this.nativeVideoAllowed = nativeVideoAllowed;
    }

    public static class Builder {

        @Nullable
        private Integer delayInterval;
        @Nullable
        private Boolean nativeVideoAllowed;
        @Nullable
        private Integer refreshInterval;

        public Builder() {

        }

        public Builder(@NonNull final JSONObject json) {
            // -1 doubles as the "absent" marker, so an explicit -1 in the JSON is treated the same
            // as a missing key.
            if (json.optInt("refreshInterval", -1) != -1) {
                this.refreshInterval = json.optInt("refreshInterval");
            }
            if (json.optInt("delayInterval", -1) != -1) {
                this.delayInterval = json.optInt("delayInterval");
            }
            // optBoolean returns false for a missing key, so this field is never null after the
            // JSON constructor.
            this.nativeVideoAllowed = json.optBoolean("nativeVideoAllowed");
        }

        public AdSettings build() {
            // Example: {"refreshInterval":30} builds refresh 30, delay 0 and native video false,
            // while {} builds -1, 0 and false.
            if (refreshInterval == null) {
                refreshInterval = -1;
            }
            if (delayInterval == null) {
                delayInterval = 0;
            }
            if (nativeVideoAllowed == null) {
                nativeVideoAllowed = false;
            }
            return new AdSettings(refreshInterval, delayInterval, nativeVideoAllowed);
        }
    }
}
