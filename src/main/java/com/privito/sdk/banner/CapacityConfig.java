/*
 * Parses a JSON settings object into a capacity configuration. The builder reads the optional
 * "capacity" object through the video-capacity builder, its parent builder reads the lifetime, and
 * build() hands both to the typed settings object.
 */
package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import org.json.JSONObject;

public class CapacityConfig extends AdSettings {

    @Nullable
    @VisibleForTesting
    final VideoCapacity videoCapacity;

    @VisibleForTesting
    CapacityConfig(@Nullable final VideoCapacity capacity, @Nullable final Long lifetime) {
        super(capacity, lifetime);
        // The same capacity also goes to the parent; this field keeps it typed as VideoCapacity
        // for callers such as StreamAdPlacement.applySettings.
        videoCapacity = capacity;
    }

    public static class Builder extends AdSettings.AdSettingsBuilder {

        @Nullable
        VideoCapacity.Builder capacityBuilder;

        public Builder(@NonNull final JSONObject jsonObject) {
            super(jsonObject);
            if (jsonObject.optJSONObject("capacity") != null) {
                this.capacityBuilder = new VideoCapacity.Builder(jsonObject.optJSONObject("capacity"));
            }
        }

        @NonNull
        public CapacityConfig build() {
            // Absent capacity and lifetime build as null, so the pool's defaults apply.
            return new CapacityConfig(
                    (capacityBuilder == null) ? null : capacityBuilder.build(),
                    lifetime);
        }
    }
}
