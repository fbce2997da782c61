package com.privito.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Where a VAST media file stands in the local cache; a LOADED status carries the cached file.
 */
public class CacheStatus {

    public enum Status {
        IS_LOADING,
        LOADED,
        STREAMING,
        ERROR
    }

    @NonNull
    public final Status status;
    @Nullable
    public final String cachedUrl;

    public CacheStatus(@NonNull Status status) {
        this(status, null);
    }

    public CacheStatus(@NonNull Status status, @Nullable String cachedUrl) {
        this.status = status;
        this.cachedUrl = cachedUrl;
    }
}
