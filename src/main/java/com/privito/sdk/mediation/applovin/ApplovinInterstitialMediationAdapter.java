/*
 * Wraps AppLovin's interstitial dialog for the mediation layer. loadAd asks the shared sdk's ad
 * service for the next interstitial, and adReceived stores the ad and reports it as loaded. showAd
 * then renders that ad through the dialog under the configured placement. Display and hide events
 * arrive through the nested TrackImpressions listener and clicks through this class, and both are
 * forwarded to the mediation listener. invalidateAd sets the destroyed flag on both objects, after
 * which the load, click, display and hide callbacks return early.
 */
package com.privito.sdk.mediation.applovin;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VisibilityChecker;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

/**
 * Registers itself as the load listener with the sdk's ad service and as the click listener on the
 * dialog.
 */
class ApplovinInterstitialMediationAdapter extends BaseApplovinMediationAdapter
        implements FullscreenMediationAdapter, AppLovinAdLoadListener, AppLovinAdClickListener {
    /**
     * Server parameter key whose value becomes the placement passed to showAndRender.
     */
    @NonNull
    @VisibleForTesting
    private static final String PLACEMENT = "placement";
    /**
     * Non-empty when built by the production constructor; the test constructor sets it to an empty
     * string.
     */
    @NonNull
    private final String placement;
    /**
     * Null when AppLovinInterstitialAd.create returns null or in the test constructor; showAd then
     * does nothing.
     */
    @Nullable
    private final AppLovinInterstitialAdDialog adDialog;
    /**
     * Kept as a separate object with its own destroyed flag, which invalidateAd sets alongside the
     * adapter's flag.
     */
    @NonNull
    private final TrackImpressions trackImpressions;
    /**
     * Set by adReceived and compared by identity in adClicked.
     */
    @Nullable
    private AppLovinAd currentAd;

    ApplovinInterstitialMediationAdapter(@NonNull Activity activity,
                                         @NonNull Map<String, String> serverParameter,
                                         @NonNull MediationListener mediationListener,
                                         @NonNull MediationLogger logger) throws InvalidConfigurationException {
        // The base constructor validates sdkKey first, so a missing sdkKey throws before placement
        // is checked.
        super(activity, serverParameter, mediationListener, logger);
        placement = serverParameter.get(PLACEMENT);
        // Catches both a missing key and an empty value; with no key the message reads "Illegal
        // parameter value placement=[null]!".
        if (TextUtils.isEmpty(placement)) {
            throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]!", PLACEMENT, placement));
        }
        // Uses the listener already assigned by the base constructor.
        trackImpressions = new TrackImpressions(this.mediationListener);
        adDialog = AppLovinInterstitialAd.create(sdk, activity);
        // Without a dialog no listeners are attached and showAd is skipped.
        if (adDialog != null) {
            adDialog.setAdDisplayListener(trackImpressions);
            adDialog.setAdClickListener(this);
        }
    }

    /**
     * Skips parameter validation, injects the sdk, tracker and a ready ad, and leaves the dialog
     * null so showAd is a no-op.
     */
    @VisibleForTesting
    ApplovinInterstitialMediationAdapter(@NonNull Activity activity,
                                         @NonNull MediationListener mediationListener,
                                         @NonNull MediationLogger logger,
                                         @NonNull AppLovinSdk sdk,
                                         @NonNull TrackImpressions trackImpressions,
                                         @NonNull AppLovinAd currentAd) {
        super(mediationListener, logger, sdk);
        placement = "";
        this.trackImpressions = trackImpressions;
        this.adDialog = null;
        this.currentAd = currentAd;
    }

    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @Override
    public void loadAd() {
        if (isDestroyed) {
            return;
        }

        // The result comes back through adReceived or failedToReceiveAd; onStartLoad is reported
        // only after the request is issued.
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, this);
        mediationListener.onStartLoad(NetworkTimeout.STANDARD);
    }

    @Override
    public void interruptLoadAd() {
        if (isDestroyed) {
            return;
        }

        // Invalidating first makes any late load or display callback return early.
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void showAd() {
        // Without a received ad or a dialog the call is silently ignored.
        if (currentAd != null && adDialog != null) {
            adDialog.showAndRender(currentAd, placement);
        }
    }

    @Override
    public void renderAdView(@NonNull NativeAdView adView,
                             @NonNull VisibilityChecker visibilityChecker,
                             @NonNull ImpressionOptions impressionOptions) {
        // An interstitial has no native view to render into.
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        //nothing
    }

    @Override
    public void invalidateAd() {
        // One-way: nothing in these files clears either flag again.
        isDestroyed = true;
        trackImpressions.isDestroyed = true;
    }

    @Override
    public void onActivityResumed() {
        //nothing
    }

    @Override
    public void onActivityPaused() {
        //nothing
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        if (isDestroyed) {
            return;
        }

        // The ad is stored even when null, but only a non-null ad is reported as loaded.
        currentAd = ad;
        if (currentAd != null) {
            mediationListener.onBannerLoaded();
        }
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        if (isDestroyed) {
            return;
        }

        // A load failure ends this adapter; it cannot be reloaded afterwards.
        invalidateAd();
        // For example, 204 maps to EMPTY and 500 maps to ERROR.
        mediationListener.onFailedToLoad(getResponseStatus(errorCode));
    }

    @Override
    public void adClicked(AppLovinAd ad) {
        if (isDestroyed) {
            return;
        }

        //noinspection ObjectEquality
        if (currentAd == ad) {
            // Only reached when the clicked ad is the same object as currentAd.
            mediationListener.onBannerClicked();
        }
    }

    @VisibleForTesting
    static class TrackImpressions implements AppLovinAdDisplayListener {
        @NonNull
        private final MediationListener mediationListener;
        private boolean isDestroyed;

        @VisibleForTesting
        TrackImpressions(@NonNull MediationListener mediationListener) {
            this.mediationListener = mediationListener;
        }

        @Override
        public void adDisplayed(@NonNull AppLovinAd ad) {
            if (isDestroyed) {
                return;
            }

            // A displayed interstitial counts as a shown banner for the mediation listener.
            mediationListener.onBannerShow();
        }

        @Override
        public void adHidden(@NonNull AppLovinAd ad) {
            if (isDestroyed) {
                return;
            }

            // Hiding the dialog is reported as a close.
            mediationListener.onBannerClose();
        }
    }
}
