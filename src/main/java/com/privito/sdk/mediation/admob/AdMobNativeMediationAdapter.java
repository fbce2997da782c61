/*
 * Shared base for AdMob native ad formats. The constructor turns Args into a reusable AdRequest
 * and builds an AdLoader. Subclasses configure the loader for their format through forAdType and
 * wrap the host layout through buildAdView. The adapter listens to the loader itself and maps
 * failures and opens to mediation listener calls. After rendering, a ViewImpressionTrackerManager
 * watches the host view and calls recordImpression to report a show. A single isDestroyed flag,
 * set by invalidateAd, silences loads and callbacks from then on.
 */
package com.privito.sdk.mediation.admob;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.util.Printer;
import android.view.View;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.Dumpable;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.ViewImpressionTracker;
import com.privito.sdk.mediation.ViewImpressionTrackerManager;
import com.privito.sdk.mediation.VisibilityChecker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

/**
 * Registered as the AdLoader's AdListener, so load failures, opens, closes and leave-application
 * events from AdMob arrive on this object.
 */
abstract class AdMobNativeMediationAdapter extends AdListener
        implements NativeMediationAdapter, ViewImpressionTracker.Listener, Dumpable {

    /**
     * Package-visible so that subclasses can report their own results, such as a successful load,
     * to the same listener.
     */
    @NonNull final MediationListener mediationListener;

    @NonNull private final MediationLogger mediationLogger;
    @NonNull private final AdRequest adRequest;
    @NonNull private final AdLoader adLoader;
    @NonNull private final ViewImpressionTrackerManager impressionTrackerManager;

    /**
     * Set only by invalidateAd and never reset. Once true, loadAd, interruptLoadAd,
     * recordImpression and the load-failure, open and leave-application callbacks return without
     * effect.
     */
    private boolean isDestroyed;
    /**
     * Set while the ad is open, so leaving the application from it is not a second click.
     */
    private boolean isOpened;

    AdMobNativeMediationAdapter(@NonNull final Args args,
                                @NonNull final Context context,
                                @NonNull final MediationListener mediationListener,
                                @NonNull final MediationLogger mediationLogger) {
        this.mediationListener = mediationListener;
        this.mediationLogger = mediationLogger;
        this.adRequest = args.buildAdRequest(mediationLogger);
        // The listener is attached before forAdType runs. forAdType is invoked from this
        // constructor, so a subclass override executes before that subclass's own fields are
        // initialized.
        this.adLoader = forAdType(new AdLoader.Builder(context, args.adUnitId).withAdListener(this)).build();
        this.impressionTrackerManager = new ViewImpressionTrackerManager();
    }

    /**
     * Lets tests inject a prepared AdRequest and AdLoader instead of deriving them from Args.
     */
    @VisibleForTesting
    AdMobNativeMediationAdapter(@NonNull final AdRequest adRequest,
                                @NonNull final Context context,
                                @NonNull final MediationListener mediationListener,
                                @NonNull final MediationLogger mediationLogger,
                                @NonNull final AdLoader adLoader) {
        this.mediationListener = mediationListener;
        this.mediationLogger = mediationLogger;
        this.adRequest = adRequest;
        this.adLoader = adLoader;
        this.impressionTrackerManager = new ViewImpressionTrackerManager();
    }

    @UiThread
    @Override
    public void onActivityPaused() {
    }

    @UiThread
    @Override
    public void onActivityResumed() {
    }

    @CallSuper
    @UiThread
    @Override
    public void onActivityDestroyed() {
        // Activity teardown invalidates the adapter permanently, rather than just clearing
        // trackers.
        invalidateAd();
    }

    @UiThread
    @Override
    public void loadAd() {
        if (isDestroyed) {
            return;
        }
        // isLoading guards against issuing a second request while one is in flight. onStartLoad is
        // reported only when a request is actually sent.
        if (adLoader.isLoading()) {
            // already run load process
            return;
        }
        adLoader.loadAd(adRequest);
        mediationListener.onStartLoad(NetworkTimeout.STANDARD);
    }

    @Override
    public void interruptLoadAd() {
        if (isDestroyed) {
            return;
        }
        // Interruption is terminal: the adapter is invalidated first, so AdMob callbacks arriving
        // later are ignored, and then ERROR is reported.
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @UiThread
    @Override
    public void showAd() {
        // Native ads are displayed only through renderAdView, so the generic show path is
        // unsupported here.
        throw new UnsupportedOperationException();
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull final NativeAdView nativeAdView,
                             @NonNull final VisibilityChecker visibilityChecker,
                             @NonNull final ImpressionOptions impressionOptions
    ) {
        // Returns null when the subclass has no loaded ad to bind, in which case the host view is
        // left untouched.
        final com.google.android.gms.ads.formats.NativeAdView adView = buildAdView(nativeAdView);
        if (adView == null) {
            mediationLogger.error("[AdMob] nativeAd does not available for showing");
            return;
        }

        // move every child into the AdMob view; removing shifts the rest down to index 0
        final int viewsCount = nativeAdView.getChildCount();
        for (int i = 0; i < viewsCount; i++) {
            final View view = nativeAdView.getChildAt(0);
            if(view == null) {
                continue;
            }
            nativeAdView.removeView(view);
            adView.addView(view);
        }

        // Drops any child the loop skipped, then installs the AdMob view as the sole child, which
        // now holds the original layout.
        nativeAdView.removeAllViews();
        nativeAdView.addView(adView);

        // The tracker invokes recordImpression on this adapter once the view meets the given
        // visibility and impression options. A false return means no impression will be reported.
        if (!impressionTrackerManager.add(nativeAdView, this, impressionOptions, visibilityChecker)) {
            mediationLogger.error("[AdMob] nativeAd was unable to track impression");
        }
    }

    @CallSuper
    @Override
    public void invalidateAd() {
        isDestroyed = true;
        impressionTrackerManager.clear();
    }

    @CallSuper
    @Override
    public void clear() {
        // Unlike invalidateAd, this only drops impression tracking and leaves isDestroyed unset,
        // so the adapter can still load.
        impressionTrackerManager.clear();
    }

    @Override
    public void recordImpression(@NonNull final View adView) {
        if (isDestroyed) {
            return;
        }
        // Each tracker callback for a live adapter is reported to the listener as a banner show.
        mediationListener.onBannerShow();
    }

    @Override
    public void dump(@NonNull final Printer printer, @NonNull final String prefix) {
        // Prints a header with the identity hash, then delegates to the tracker manager with a
        // two-space deeper prefix.
        printer.println(prefix + "AdMobNativeMediationAdapter (" + toString() + ") {" + Integer.toHexString(System.identityHashCode(this)) + "}");
        impressionTrackerManager.dump(printer, prefix + "  ");
    }

    @Nullable
    protected abstract com.google.android.gms.ads.formats.NativeAdView buildAdView(@NonNull final NativeAdView nativeAdView);

    @NonNull
    protected abstract AdLoader.Builder forAdType(@NonNull final AdLoader.Builder builder);

    @Override
    public void onAdFailedToLoad(final int errorCode) {
        if (isDestroyed) {
            return;
        }
        // NO_FILL maps to EMPTY, meaning no ad was available. Every other AdMob error code, such
        // as a network error, maps to ERROR.
        switch (errorCode) {
            case AdRequest.ERROR_CODE_NO_FILL:
                mediationListener.onFailedToLoad(AdapterStatus.EMPTY);
                break;
            default:
                mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    /**
     * Opening is reported as a click, and so is leaving the application unless the ad is open,
     * as after the same tap.
     */
    @Override
    public void onAdOpened() {
        if (isDestroyed) {
            return;
        }
        isOpened = true;
        mediationListener.onBannerClicked();
    }

    @Override
    public void onAdClosed() {
        // Runs even after invalidation, so a close always re-enables leave-application clicks.
        isOpened = false;
    }

    @Override
    public void onAdLeftApplication() {
        // Traced cases: leaving the app while no ad is open gives one click, while open then leave
        // gives one click from onAdOpened only.
        if (isDestroyed || isOpened) {
            return;
        }
        mediationListener.onBannerClicked();
    }

}
