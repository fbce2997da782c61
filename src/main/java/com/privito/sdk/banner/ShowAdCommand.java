package com.privito.sdk.banner;

import android.support.annotation.Nullable;

import com.privito.sdk.mediation.NativeAdData;

/**
 * Command of type SHOW_AD holding the ad unit, impression and landing URLs and optional native ad
 * data.
 */
public class ShowAdCommand extends MediationCommand {

    /**
     * adNetworkId carries no annotation here, but the superclass declares it non-null.
     */
    public ShowAdCommand(@Nullable final String mediationToken,
                         final String adNetworkId,
                         @Nullable final String adUnitId,
                         @Nullable final String impressionUrl,
                         @Nullable final String landingUrl,
                         @Nullable final NativeAdData nativeAdData) {
        super(AdRequestType.SHOW_AD, mediationToken, adNetworkId);
        // The final fields below may be declared after the constructor; Java still requires them
        // to be assigned here.
        this.adUnitId = adUnitId;
        this.impressionUrl = impressionUrl;
        this.landingUrl = landingUrl;
        this.nativeAdData = nativeAdData;
    }

    @Nullable
    protected final String adUnitId;

    @Nullable
    protected final String impressionUrl;

    @Nullable
    protected final String landingUrl;

    @Nullable
    protected final NativeAdData nativeAdData;

    @Nullable
    public String getAdUnitId() {
        return adUnitId;
    }

    @Nullable
    public String getLandingUrl() {
        return landingUrl;
    }

    @Nullable
    public NativeAdData getNativeAdData() {
        return nativeAdData;
    }

}
