package com.privito.sdk.listeners;

import android.support.annotation.NonNull;

import com.privito.sdk.mediation.NativeAdData;

/**
 * The end of caching a native ad's video: the ad data with its new cache status.
 */
public interface VideoCacheListener {
    void onVideoCached(@NonNull NativeAdData.AdData adData);

    void onVideoCacheFailed(@NonNull NativeAdData.AdData adData);
}
