/*
 * Optional minimum and maximum read from JSON. A missing key, -1 or any value below 1 leaves the
 * bound null.
 */
package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import org.json.JSONObject;

public class Range {

    @Nullable
    @VisibleForTesting
    final Integer min;
    @Nullable
    @VisibleForTesting
    final Integer max;

    protected Range(@Nullable Integer min, @Nullable Integer max) {
        this.min = min;
        this.max = max;
    }

    public static class Builder {

        @Nullable
        Integer min;
        @Nullable
        Integer max;

        public Builder(@NonNull JSONObject jsonObject) {
            // -1 serves as the missing marker, so a stored -1 counts as no bound.
            if (jsonObject.optInt("min", -1) != -1) {
                min = jsonObject.optInt("min");
            }
            if (jsonObject.optInt("max", -1) != -1) {
                max = jsonObject.optInt("max");
            }
        }

        @NonNull
        public Range build() {
            // Bounds below 1 are dropped. Example: {"min":0,"max":5} gives min null and max 5.
            if (min != null && min < 1) {
                min = null;
            }
            if (max != null && max < 1) {
                max = null;
            }
            return new Range(min, max);
        }
    }
}
