/*
 * Wraps an AdMob app-install native ad for the mediation layer as a subclass of
 * AdMobNativeMediationAdapter. forAdType attaches a listener to the AdLoader.Builder that stores
 * the loaded ad in nativeAd and reports onBannerLoaded. buildAdView then reads that stored ad,
 * copies its assets into a NativeAdData.AdData, has the SDK's own NativeAdView render them, and
 * wraps the same child views in a NativeAppInstallAdView bound to the ad. invalidateAd runs the
 * parent's teardown first and then destroys the stored ad.
 */
package com.privito.sdk.mediation.admob;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeAdData;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.List;

class AdMobAppInstallNativeMediationAdapter extends AdMobNativeMediationAdapter {

    /**
     * Written by the load callback and read by buildAdView and invalidateAd; null until a load
     * callback has run.
     */
    @Nullable
    private NativeAppInstallAd nativeAd;

    AdMobAppInstallNativeMediationAdapter(@NonNull Args args, @NonNull Context context, @NonNull MediationListener mediationListener, @NonNull MediationLogger logger) {
        super(args, context, mediationListener, logger);
    }

    public AdMobAppInstallNativeMediationAdapter(@NonNull AdRequest adRequest, @NonNull Context context, @NonNull MediationListener mediationListener, @NonNull MediationLogger logger, @NonNull AdLoader adLoader) {
        super(adRequest, context, mediationListener, logger, adLoader);
    }

    @NonNull
    @Override
    protected AdLoader.Builder forAdType(@NonNull AdLoader.Builder builder) {
        return builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(@Nullable NativeAppInstallAd appInstallAd) {
                // The callback parameter is nullable; if null arrives, onBannerLoaded is still
                // reported but buildAdView later returns null.
                nativeAd = appInstallAd;
                mediationListener.onBannerLoaded();
            }
        });
    }

    @Nullable
    @Override
    protected NativeAdView buildAdView(@NonNull com.privito.sdk.banner.NativeAdView adView) {
        // Copied to a local so the anonymous setters below can capture it and all read the same ad
        // even if the field changes during the build.
        final NativeAppInstallAd nativeAd = this.nativeAd;
        if (nativeAd == null) return null;
        final NativeAdData.AdData adData = new NativeAdData.AdData.Builder()
                .setIcon(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                    @Override
                    public NativeAdData.AdData.Image.Builder set(@NonNull NativeAdData.AdData.Image.Builder icon) {
                        final NativeAd.Image adIcon = nativeAd.getIcon();
                        // A missing icon leaves the builder as passed in, so the icon stays unset
                        // rather than failing.
                        if (adIcon != null) {
                            icon.setUrl(adIcon.getUri().toString()).setDrawable(adIcon.getDrawable());
                        }
                        return icon;
                    }
                })
                .setImage(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                    @Override
                    public NativeAdData.AdData.Image.Builder set(@NonNull NativeAdData.AdData.Image.Builder image) {
                        final List<NativeAd.Image> images = nativeAd.getImages();
                        // Only the first image is used; a null or empty list leaves the cover
                        // image unset.
                        if (images != null && !images.isEmpty()) {
                            final NativeAd.Image firstImage = images.get(0);
                            image.setUrl(firstImage.getUri().toString()).setDrawable(firstImage.getDrawable());
                        }
                        return image;
                    }
                })
                .setTitle(nativeAd.getHeadline() == null ? null : nativeAd.getHeadline().toString())
                .setText(nativeAd.getBody() == null ? null : nativeAd.getBody().toString())
                .setCallToAction(nativeAd.getCallToAction() == null ? null : nativeAd.getCallToAction().toString())
                .setStarRating(new NativeAdData.Setter<NativeAdData.AdData.Rating.Builder>() {
                    @Override
                    public NativeAdData.AdData.Rating.Builder set(@NonNull NativeAdData.AdData.Rating.Builder starRating) {
                        // The value from getStarRating is passed through unchanged, including null
                        // when the ad has no rating.
                        return starRating.setValue(nativeAd.getStarRating());
                    }
                })
                .build();
        // A plain ImageView holding the empty ad-choice drawable is handed to renderAdData as the
        // ad-choices view.
        final ImageView adChoices = new ImageView(adView.getContext());
        adChoices.setImageResource(R.drawable.amp_admob_empty_ad_choice);
        adView.renderAdData(adData, adChoices);

        // Registers the views that renderAdData just filled, so the views bound to the ad are the
        // ones shown; setNativeAd comes after all of them so the ad is bound with every view
        // already in place.
        final NativeAppInstallAdView appInstallAdView = new NativeAppInstallAdView(adView.getContext());
        appInstallAdView.setIconView(adView.getIconView());
        appInstallAdView.setImageView(adView.getCoverImageView());
        appInstallAdView.setHeadlineView(adView.getTitleView());
        appInstallAdView.setBodyView(adView.getTextView());
        appInstallAdView.setCallToActionView(adView.getCallToActionView());
        appInstallAdView.setStarRatingView(adView.getStarRatingView());
        appInstallAdView.setNativeAd(nativeAd);
        return appInstallAdView;
    }

    @Override
    public void invalidateAd() {
        super.invalidateAd();
        // Destroy is only called when a load has stored an ad; the field itself keeps its
        // reference.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public int getUniqueId() {
        // Identifies this adapter type; the content adapter returns 2.
        return 1;
    }
}
