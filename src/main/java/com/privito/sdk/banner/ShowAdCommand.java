/*
 * Immutable show-ad command: the constructor fixes the type to SHOW_AD and stores the payload
 * fields, each of which may be null.
 */
package com.privito.sdk.banner;

import android.support.annotation.Nullable;

import com.privito.sdk.mediation.NativeAdData;

/**
 * Command of type SHOW_AD holding the ad's HTML, video URL and VAST and optional native ad
 * data.
 */
public class ShowAdCommand extends MediationCommand {

    public ShowAdCommand(@Nullable final String mediationToken,
                         final String adNetworkId,
                         @Nullable final String html,
                         @Nullable final String videoUrl,
                         @Nullable final String vast,
                         @Nullable final NativeAdData nativeAdData) {
        super(AdRequestType.SHOW_AD, mediationToken, adNetworkId);
        this.html = html;
        this.videoUrl = videoUrl;
        this.vast = vast;
        this.nativeAdData = nativeAdData;
    }

    /**
     * Although declared after the constructor, these final fields are assigned there exactly once
     * per instance.
     */
    @Nullable
    protected final String html;

    @Nullable
    protected final String videoUrl;

    @Nullable
    protected final String vast;

    @Nullable
    protected final NativeAdData nativeAdData;

    @Nullable
    public String getHtml() {
        return html;
    }

    @Nullable
    public String getVast() {
        return vast;
    }

    @Nullable
    public NativeAdData getNativeAdData() {
        return nativeAdData;
    }

}
