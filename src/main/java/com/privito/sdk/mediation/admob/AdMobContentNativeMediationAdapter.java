/*
 * Wraps an AdMob content native ad, acting itself as the content-ad loaded listener it hands to
 * the AdLoader.Builder in forAdType. When onContentAdLoaded fires, the ad is stored in nativeAd
 * and onBannerLoaded is reported. buildAdView then copies logo, first image, headline, body and
 * call to action into a NativeAdData.AdData, renders them into the SDK's NativeAdView and wraps
 * those views in a NativeContentAdView bound to the ad. Unlike the app-install variant, no star
 * rating is copied.
 */
package com.privito.sdk.mediation.admob;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.widget.ImageView;

import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeAdData;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

class AdMobContentNativeMediationAdapter extends AdMobNativeMediationAdapter implements NativeContentAd.OnContentAdLoadedListener {

    /**
     * Null until onContentAdLoaded runs; buildAdView returns null while it is null.
     */
    @Nullable
    private NativeContentAd nativeAd;

    AdMobContentNativeMediationAdapter(@NonNull Args args, @NonNull Context context, @NonNull MediationListener mediationListener, @NonNull MediationLogger logger) {
        super(args, context, mediationListener, logger);
    }

    /**
     * Accepts a prepared AdRequest and AdLoader directly instead of Args, for tests.
     */
    @VisibleForTesting
    AdMobContentNativeMediationAdapter(@NonNull AdRequest adRequest, @NonNull Context context, @NonNull MediationListener mediationListener, @NonNull MediationLogger logger, @NonNull AdLoader adLoader) {
        super(adRequest, context, mediationListener, logger, adLoader);
    }

    @NonNull
    @Override
    protected AdLoader.Builder forAdType(@NonNull AdLoader.Builder builder) {
        // Passes this object as the listener, so onContentAdLoaded below receives the loaded ad.
        return builder.forContentAd(this);
    }

    @Nullable
    @Override
    protected NativeAdView buildAdView(@NonNull com.privito.sdk.banner.NativeAdView adView) {
        // Local copy for capture by the anonymous setters, giving them one consistent ad for the
        // whole build.
        final NativeContentAd nativeAd = this.nativeAd;
        if (nativeAd == null) return null;
        final NativeAdData.AdData adData = new NativeAdData.AdData.Builder()
                .setIcon(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                    @Override
                    public NativeAdData.AdData.Image.Builder set(@NonNull NativeAdData.AdData.Image.Builder icon) {
                        // Content ads supply a logo rather than an icon; it fills the icon slot,
                        // and a null logo leaves that slot unset.
                        final NativeAd.Image logo = nativeAd.getLogo();
                        if (logo != null) {
                            icon.setUrl(logo.getUri().toString()).setDrawable(logo.getDrawable());
                        }
                        return icon;
                    }
                })
                .setImage(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                    @Override
                    public NativeAdData.AdData.Image.Builder set(@NonNull NativeAdData.AdData.Image.Builder image) {
                        final List<NativeAd.Image> images = nativeAd.getImages();
                        // Only the first image is taken; a null or empty list keeps the cover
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
                .build();
        // A new ImageView with the empty ad-choice drawable is handed to renderAdData as the
        // ad-choices view.
        final ImageView adChoices = new ImageView(adView.getContext());
        adChoices.setImageResource(R.drawable.amp_admob_empty_ad_choice);
        adView.renderAdData(adData, adChoices);

        // The logo (shown in the icon view), image, headline, body and call-to-action views are
        // registered. setNativeAd is called after them.
        final NativeContentAdView contentAdView = new NativeContentAdView(adView.getContext());
        contentAdView.setLogoView(adView.getIconView());
        contentAdView.setImageView(adView.getCoverImageView());
        contentAdView.setHeadlineView(adView.getTitleView());
        contentAdView.setBodyView(adView.getTextView());
        contentAdView.setCallToActionView(adView.getCallToActionView());
        contentAdView.setNativeAd(nativeAd);
        return contentAdView;
    }

    @Override
    public void invalidateAd() {
        super.invalidateAd();
        // Destroys the stored ad after the parent's teardown; nativeAd keeps its reference
        // afterwards.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public void onContentAdLoaded(@NonNull NativeContentAd contentAd) {
        nativeAd = contentAd;
        // Reported after the ad is stored, so buildAdView can find it when the listener reacts.
        mediationListener.onBannerLoaded();
    }

    @Override
    public int getUniqueId() {
        // Distinguishes this adapter from the app-install one, which returns 1.
        return 2;
    }
}
