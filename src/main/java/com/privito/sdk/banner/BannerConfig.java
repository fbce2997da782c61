package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.BannerSize;

/**
 * The ad unit, format and slot size an ad is requested for. Formats other than the standard
 * banner take the full screen.
 */
public final class BannerConfig {

    @NonNull
    private final String adUnitId;
    @NonNull
    private final BannerType type;
    @Nullable
    private final BannerSize size;

    public BannerConfig(@NonNull String adUnitId, @NonNull BannerType type) {
        this(adUnitId, type, BannerSize.BANNER_SIZE_INTERSTITIAL);
    }

    public BannerConfig(@NonNull String adUnitId, @NonNull BannerType type, @Nullable BannerSize size) {
        this.adUnitId = adUnitId;
        this.type = type;
        this.size = size;
    }

    @NonNull
    public String getAdUnitId() {
        return adUnitId;
    }

    @NonNull
    public BannerType getType() {
        return type;
    }

    @Nullable
    public BannerSize getSize() {
        return size;
    }
}
