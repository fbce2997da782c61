/*
 * Drives an AdMob InterstitialAd as a fullscreen mediation adapter, acting as its own AdListener.
 * loadAd starts the request and reports onStartLoad, and AdMob's callbacks are translated into
 * MediationListener events. invalidateAd is one-way: it sets isDestroyed, detaches the listener
 * and drops the ad, after which loads, interrupts and every callback do nothing and showAd finds
 * no ad.
 */
package com.privito.sdk.mediation.admob;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VisibilityChecker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

class AdMobInterstitialMediationAdapter extends AdListener implements FullscreenMediationAdapter {

    @NonNull
    private final AdRequest adRequest;
    @NonNull
    private final MediationListener mediationListener;
    @Nullable
    private InterstitialAd interstitialAd;
    /**
     * Set only by invalidateAd and never cleared, so a destroyed adapter cannot be reused.
     */
    private boolean isDestroyed;
    /**
     * Set on the first onAdLeftApplication so onBannerClicked is reported at most once per
     * adapter.
     */
    private boolean clickedRecorded;

    AdMobInterstitialMediationAdapter(@NonNull Args args, @NonNull Activity activity, @NonNull MediationListener mediationListener, @NonNull MediationLogger logger) {
        this.mediationListener = mediationListener;
        this.adRequest = args.buildAdRequest(logger);
        this.interstitialAd = new InterstitialAd(activity);
        this.interstitialAd.setAdUnitId(args.adUnitId);
        this.interstitialAd.setAdListener(this);
    }

    /**
     * Unlike the other constructor, this one does not register this object as the ad's listener.
     */
    @VisibleForTesting
    AdMobInterstitialMediationAdapter(@NonNull AdRequest adRequest, @NonNull MediationListener mediationListener, @NonNull InterstitialAd interstitialAd) {
        this.mediationListener = mediationListener;
        this.adRequest = adRequest;
        this.interstitialAd = interstitialAd;
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull NativeAdView adView, @NonNull VisibilityChecker visibilityChecker, @NonNull ImpressionOptions impressionOptions) {
        // Interstitials are shown through showAd, not rendered into a view, so this call always
        // throws.
        throw new UnsupportedOperationException();
    }

    @UiThread
    @Override
    public void onActivityPaused() {
        // Do nothing
    }

    @UiThread
    @Override
    public void onActivityResumed() {
        // Do nothing
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @Override
    public void clear() {

    }

    @UiThread
    @Override
    public void loadAd() {
        if (isDestroyed) return;
        if (interstitialAd != null) {
            interstitialAd.loadAd(adRequest);
        }
        // Reported even when interstitialAd is null, as long as the adapter has not been
        // destroyed.
        mediationListener.onStartLoad(NetworkTimeout.STANDARD);
    }

    @Override
    public void interruptLoadAd() {
        if (isDestroyed) return;
        // Invalidating first sets isDestroyed, so a late AdMob callback cannot report a second
        // result after this error.
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @UiThread
    @Override
    public void showAd() {
        if (interstitialAd != null) {
            // After invalidateAd the field is null, so showing a destroyed adapter does nothing.
            interstitialAd.show();
        }
    }

    @Override
    public void invalidateAd() {
        isDestroyed = true;
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
    }

    @Override
    public void onAdLoaded() {
        if (isDestroyed) return;
        mediationListener.onBannerLoaded();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (isDestroyed) return;
        // The error code is ignored and every failure becomes AdapterStatus.ERROR; invalidating
        // first makes later callbacks get dropped.
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void onAdOpened() {
        if (isDestroyed) return;
        mediationListener.onBannerShow();
    }

    @Override
    public void onAdClosed() {
        if (isDestroyed) return;
        mediationListener.onBannerClose();
    }

    @Override
    public void onAdLeftApplication() {
        if (isDestroyed) return;
        if (!clickedRecorded) {
            mediationListener.onBannerClicked();
            clickedRecorded = true;
        }
    }

}
