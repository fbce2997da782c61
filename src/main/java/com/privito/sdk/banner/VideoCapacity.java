/*
 * Extends a min/max range with an optional maximum video count read from JSON.
 */
package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import org.json.JSONObject;

public class VideoCapacity extends Range {

    @Nullable
    @VisibleForTesting
    final Integer maxVideo;

    public VideoCapacity(@Nullable Integer min, @Nullable Integer max, @Nullable Integer maxVideo) {
        super(min, max);
        this.maxVideo = maxVideo;
    }

    public static class Builder extends Range.Builder {

        @Nullable
        private Integer maxVideo;

        public Builder(@NonNull final JSONObject jsonObject) {
            super(jsonObject);
            // A missing key or a maxVideo of exactly -1 leaves it unset.
            if (jsonObject.optInt("maxVideo", -1) != -1) {
                maxVideo = jsonObject.optInt("maxVideo");
            }
        }

        @NonNull
        public VideoCapacity build() {
            // The parent build() runs first; its result is discarded and min and max are read from
            // the builder fields.
            super.build();

            // Values below 1, such as 0, become null.
            if (maxVideo == null || maxVideo < 1) {
                maxVideo = null;
            }

            return new VideoCapacity(min, max, maxVideo);
        }
    }
}
