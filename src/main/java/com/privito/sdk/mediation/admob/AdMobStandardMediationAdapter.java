/*
 * Shows AdMob banners inside a host container. The constructor builds an AdView sized from
 * BannerSize and makes this adapter its listener. loadAd resumes the view and requests an ad built
 * from Args. On success, the view replaces the container's contents and the load is reported.
 * showAd reports a show and schedules a pause. A failed load, an open or leaving the app
 * invalidates the adapter, which detaches and destroys the view and ignores every later call.
 */
package com.privito.sdk.mediation.admob;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.view.ViewGroup;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

class AdMobStandardMediationAdapter extends AdListener implements StandardMediationAdapter {

    @NonNull private final Args args;
    @NonNull private final MediationListener mediationListener;
    @NonNull private final MediationLogger mediationLogger;
    @NonNull private final ViewGroup viewGroup;
    /**
     * Set to null by invalidateAd after the view is destroyed, which is why every use checks for
     * null.
     */
    @Nullable private AdView adView;
    private boolean isDestroyed;

    AdMobStandardMediationAdapter(@NonNull final Args args, @NonNull final BannerSize bannerSize, @NonNull final ViewGroup viewGroup,
                                  @NonNull final MediationListener mediationListener, @NonNull final MediationLogger mediationLogger
    ) {
        // Creates a fresh AdView on the container's context and sizes it before the main
        // constructor sets the unit ID and listener.
        this(args, viewGroup, buildAdView(viewGroup.getContext(), bannerSize), mediationListener, mediationLogger);
    }

    @VisibleForTesting
    AdMobStandardMediationAdapter(@NonNull final Args args, @NonNull final ViewGroup viewGroup, @NonNull final AdView adView,
                                  @NonNull final MediationListener mediationListener, @NonNull final MediationLogger mediationLogger) {
        this.args = args;
        this.mediationListener = mediationListener;
        this.mediationLogger = mediationLogger;
        this.viewGroup = viewGroup;
        this.adView = adView;
        this.adView.setAdUnitId(args.adUnitId);
        this.adView.setAdListener(this);
    }

    @NonNull
    private static AdView buildAdView(@NonNull final Context context, @NonNull final BannerSize standardAdSize) {
        final AdView adView = new AdView(context);
        adView.setAdSize(getAdSize(standardAdSize));
        return adView;
    }

    @NonNull
    private static AdSize getAdSize(@NonNull final BannerSize bannerSize) {
        // Only BANNER_SIZE_728x90 maps to LEADERBOARD. Every other BannerSize value gets the
        // standard BANNER size.
        switch (bannerSize) {
            case BANNER_SIZE_728x90:
                return AdSize.LEADERBOARD;
            default:
                return AdSize.BANNER;
        }
    }

    @UiThread
    @Override
    public void onActivityPaused() {
        if (adView != null) {
            adView.pause();
        }
    }

    @UiThread
    @Override
    public void onActivityResumed() {
        if (adView != null) {
            adView.resume();
        }
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @UiThread
    @Override
    public void loadAd() {
        if (isDestroyed) {
            return;
        }
        if (adView != null) {
            // Resumes first to undo the pause that showAd schedules. onStartLoad is reported
            // before the request is sent, and a fresh AdRequest is built from Args on each load.
            adView.resume();
            mediationListener.onStartLoad(NetworkTimeout.STANDARD);
            adView.loadAd(args.buildAdRequest(mediationLogger));
        }
    }

    @Override
    public void interruptLoadAd() {
        if (isDestroyed) {
            return;
        }
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @UiThread
    @Override
    public void showAd() {
        if (isDestroyed) {
            return;
        }
        if (adView != null) {
            // pause the banner one second after it is shown
            adView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adView != null) {
                        adView.pause();
                    }
                }
            }, 1000);
            // The show is reported immediately. The pause only runs later, on the view's message
            // queue, and is skipped if invalidation has nulled the view by then.
            mediationListener.onBannerShow();
        }
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull final NativeAdView nativeAdView,
                             @NonNull final VisibilityChecker visibilityChecker,
                             @NonNull final ImpressionOptions impressionOptions
    ) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        isDestroyed = true;
        // Removes the banner from the container and clears the listener so AdMob stops delivering
        // callbacks here. The view is then destroyed and dropped, so later calls find a null
        // adView.
        viewGroup.removeView(adView);
        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void clear() {
        //noop
    }

    @Override
    public void onAdLoaded() {
        if (isDestroyed) {
            return;
        }
        if (adView == null) {
            return;
        }
        // The loaded banner becomes the container's only child, replacing whatever was shown
        // before.
        viewGroup.removeAllViews();
        viewGroup.addView(adView);
        mediationListener.onBannerLoaded();
    }

    @Override
    public void onAdFailedToLoad(final int errorCode) {
        if (isDestroyed) {
            return;
        }
        // Any load failure ends this adapter and is reported as ERROR. Unlike the native base
        // class, no-fill is not distinguished here.
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void onAdOpened() {
        if (isDestroyed) {
            return;
        }
        // A click ends this adapter: the banner is destroyed before the click is reported to the
        // listener.
        invalidateAd();
        mediationListener.onBannerClicked();
    }

    @Override
    public void onAdClosed() {
        //noop
    }

    @Override
    public void onAdLeftApplication() {
        // Delegates to onAdOpened. Whichever callback fires first sets isDestroyed, so the second
        // returns early and only one click is reported.
        onAdOpened();
    }

}
