/*
 * Holds the chosen file's URL, size and cache status. The package-private Builder sets the first
 * status from the file's delivery. newBuilder with setCacheStatus makes a copy with a new status
 * while the URL and size stay fixed. getPlaybackUrl chooses between the cached file and the remote
 * URL.
 */
package com.privito.sdk.vast.domain;

import android.support.annotation.NonNull;

/**
 * The media file picked for playback and its cache status.
 */
public class VastMediaModel {

    @NonNull
    public final String mediaUrl;
    @NonNull
    public final CacheStatus cacheStatus;
    public final int width;
    public final int height;

    private VastMediaModel(@NonNull Builder builder) {
        mediaUrl = builder.mediaUrl;
        cacheStatus = builder.cacheStatus;
        width = builder.width;
        height = builder.height;
    }

    /**
     * The address the player opens: the cached file once loaded, the media URL otherwise.
     */
    @NonNull
    public String getPlaybackUrl() {
        // A LOADED status without a cached path, or any other status, falls back to the remote
        // URL.
        return cacheStatus.status == CacheStatus.Status.LOADED && cacheStatus.cachedUrl != null
                ? cacheStatus.cachedUrl : mediaUrl;
    }

    @NonNull
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        @NonNull
        private final String mediaUrl;
        @NonNull
        private CacheStatus cacheStatus;
        private final int width;
        private final int height;

        Builder(@NonNull Vast.MediaFile file) {
            mediaUrl = file.url;
            width = file.width;
            height = file.height;
            // A delivery of "streaming", in any letter case, starts as STREAMING. Any other value,
            // including progressive or empty, starts as IS_LOADING.
            cacheStatus = new CacheStatus("streaming".equalsIgnoreCase(file.delivery)
                    ? CacheStatus.Status.STREAMING : CacheStatus.Status.IS_LOADING);
        }

        private Builder(@NonNull VastMediaModel model) {
            mediaUrl = model.mediaUrl;
            // Reuses the same CacheStatus object; its fields are final, so the copy and the
            // original cannot diverge through it.
            cacheStatus = model.cacheStatus;
            width = model.width;
            height = model.height;
        }

        @NonNull
        public Builder setCacheStatus(@NonNull CacheStatus cacheStatus) {
            this.cacheStatus = cacheStatus;
            return this;
        }

        @NonNull
        public VastMediaModel build() {
            return new VastMediaModel(this);
        }
    }
}
