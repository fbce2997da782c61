/*
 * Native ad adapter for AppLovin. loadAd requests one native ad, and onNativeAdsLoaded moves to
 * the main thread, copies the ad's text, image URLs and rating into an AdData builder, and hands
 * the result to resourceLoader while latency times the CDN step. onAllResourceLoaded stores the
 * finished adData and reports the ad as loaded. renderAdView fills the view and registers
 * impression tracking, whose recordImpression sends AppLovin's impression postback and reports a
 * show. It also wires clicks to onClick, which reports the click and opens the click target.
 * invalidateAd sets the shared destroyed flag, cancels resource loading and clears trackers, after
 * which callbacks return early.
 */
package com.privito.sdk.mediation.applovin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Printer;
import android.view.View;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.Dumpable;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.Latency;
import com.privito.sdk.mediation.Latent;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeAdData;
import com.privito.sdk.mediation.NativeAdResourceLoader;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.ViewImpressionTracker;
import com.privito.sdk.mediation.ViewImpressionTrackerManager;
import com.privito.sdk.mediation.VisibilityChecker;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinSdk;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

class ApplovinNativeMediationAdapter extends BaseApplovinMediationAdapter
        implements NativeMediationAdapter, ViewImpressionTracker.Listener, AppLovinNativeAdLoadListener, Dumpable, Latent,
        NativeAdResourceLoader.Listener {
    /**
     * The CDN measure starts just before resource loading and stops on either resource callback;
     * getLatency builds from this builder.
     */
    @NonNull
    private final Latency.Builder latency;
    /**
     * Stays null until onAllResourceLoaded, so renderAdView refuses to render before images finish
     * loading.
     */
    @Nullable
    private NativeAdData.AdData adData;
    @NonNull
    private final NativeAdResourceLoader resourceLoader;
    /**
     * The first ad of the loaded list, used for the impression postback and the click target.
     */
    @Nullable
    private AppLovinNativeAd nativeAd;
    @NonNull
    private final ViewImpressionTrackerManager impressionTrackerManager;
    /**
     * Bound to the main looper; onNativeAdsLoaded re-posts its work here so the ad state is built
     * on the main thread.
     */
    @NonNull
    private final Handler uiHandler;

    /**
     * The base constructor throws when sdkKey is missing or empty, before any field here is set.
     */
    @SuppressWarnings("unused")
    ApplovinNativeMediationAdapter(@NonNull final Context context,
                                   @NonNull final Map<String, String> serverParameters,
                                   @NonNull final MediationListener mediationListener,
                                   @NonNull final MediationLogger logger) throws InvalidConfigurationException {
        super(context, serverParameters, mediationListener, logger);
        resourceLoader = new NativeAdResourceLoader(context);
        latency = new Latency.Builder();
        impressionTrackerManager = new ViewImpressionTrackerManager();
        // Bound to the main looper whatever thread constructs the adapter.
        uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Injects the sdk, the latency builder and the handler, and skips sdkKey validation.
     */
    @VisibleForTesting
    ApplovinNativeMediationAdapter(@NonNull final Context context,
                                   @NonNull final MediationListener mediationListener,
                                   @NonNull final MediationLogger logger,
                                   @NonNull final AppLovinSdk sdk,
                                   @NonNull final Latency.Builder latency,
                                   @NonNull final Handler uiHandler) {
        super(mediationListener, logger, sdk);
        this.uiHandler = uiHandler;
        resourceLoader = new NativeAdResourceLoader(context);
        this.latency = latency;
        impressionTrackerManager = new ViewImpressionTrackerManager();
    }

    /**
     * Display happens in renderAdView, so showing needs no extra step.
     */
    @Override
    public void showAd() {
        // nothing
    }

    @Override
    public void renderAdView(@NonNull final NativeAdView adView,
                             @NonNull final VisibilityChecker visibilityChecker,
                             @NonNull final ImpressionOptions impressionOptions) {
        // Rendering before onAllResourceLoaded logs an error and leaves the view untouched.
        if (adData == null) {
            mediationLogger.error("[AppLovin] nativeAd does not available for showing");
            return;
        }
        adView.renderAdData(adData);

        // A failed registration is only logged; rendering and click wiring still go ahead.
        if (!impressionTrackerManager.add(adView, this, impressionOptions, visibilityChecker)) {
            mediationLogger.error("[AppLovin] nativeAd was unable to track impression");
        }

        // Replaces any existing OnClickListener on each clickable view.
        setClickEvent(adView.getClickableViews());
    }

    @Override
    public void invalidateAd() {
        isDestroyed = true;
        // Cancelling stops pending image downloads, and clearing the trackers stops further
        // impression reports.
        resourceLoader.cancel();
        impressionTrackerManager.clear();
    }

    @Override
    public void clear() {
        // Detaches trackers but keeps adData and the destroyed flag unchanged, so the ad can be
        // rendered again.
        impressionTrackerManager.clear();
    }

    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @Override
    public void onActivityResumed() {
        // nothing
    }

    @Override
    public void onActivityPaused() {
        // nothing
    }

    @Override
    public void loadAd() {
        if (isDestroyed) {
            return;
        }

        // Requests exactly one ad; the answer arrives in onNativeAdsLoaded or
        // onNativeAdsFailedToLoad.
        this.sdk.getNativeAdService().loadNativeAds(1, this);
        mediationListener.onStartLoad(NetworkTimeout.STANDARD);
    }

    @Override
    public void interruptLoadAd() {
        if (isDestroyed) {
            return;
        }

        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void onNativeAdsLoaded(final List nativeAds) {
        // The destroyed check runs inside the posted task, so it reflects the state at the time
        // the task runs on the main thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null or empty list returns with no listener call.
                if (isDestroyed || (nativeAds == null) || nativeAds.isEmpty()) {
                    return;
                }

                // Only the first ad is used, and it is stored in the field before the null check.
                nativeAd = (AppLovinNativeAd) nativeAds.get(0);
                if (nativeAd == null) {
                    return;
                }

                final NativeAdData.AdData.Builder builder = new NativeAdData.AdData.Builder()
                        .setTitle(nativeAd.getTitle())
                        .setText(nativeAd.getDescriptionText())
                        .setCallToAction(nativeAd.getCtaText());
                final String iconUrl = nativeAd.getIconUrl();
                // The icon is added only for a non-empty URL; the setter fills the image builder
                // when the builder applies it.
                if (!TextUtils.isEmpty(iconUrl)) {
                    builder.setIcon(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                        @Override
                        public NativeAdData.AdData.Image.Builder set(@NonNull final NativeAdData.AdData.Image.Builder builder) {
                            return builder.setUrl(iconUrl);
                        }
                    });
                }

                final String imageUrl = nativeAd.getImageUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    builder.setImage(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                        @Override
                        public NativeAdData.AdData.Image.Builder set(@NonNull final NativeAdData.AdData.Image.Builder builder) {
                            return builder.setUrl(imageUrl);
                        }
                    });
                }

                final double adStarRating = nativeAd.getStarRating();
                // A rating of exactly 0 is treated as absent: 4.5 is set, 0.0 is omitted.
                if (adStarRating != 0) {
                    builder.setStarRating(new NativeAdData.Setter<NativeAdData.AdData.Rating.Builder>() {
                        @Override
                        public NativeAdData.AdData.Rating.Builder set(@NonNull final NativeAdData.AdData.Rating.Builder builder) {
                            return builder.setValue(adStarRating);
                        }
                    });
                }

                // Started immediately before loading so the measured time covers the image
                // downloads up to either resource callback.
                latency.startCdnMeasure();
                // The adapter itself receives onAllResourceLoaded or onFailedToLoad.
                resourceLoader.load(builder.build(), ApplovinNativeMediationAdapter.this);
            }
        });
    }

    @Override
    public void onNativeAdsFailedToLoad(final int errorCode) {
        if (isDestroyed) {
            return;
        }

        // Runs on the calling thread, unlike the success path; for example, -300 maps to EMPTY.
        mediationListener.onFailedToLoad(getResponseStatus(errorCode));
    }

    @Override
    public void recordImpression(@NonNull final View clickableView) {
        if (isDestroyed) {
            return;
        }

        // Reads the field once into a local so the null check and the use see the same ad.
        final AppLovinNativeAd nativeAd = this.nativeAd;
        if (nativeAd != null) {
            // The postback is dispatched with a null listener, so its outcome is not observed.
            sdk.getPostbackService().dispatchPostbackAsync(nativeAd.getImpressionTrackingUrl(), null);
        }

        // The show is reported even when no native ad is stored.
        mediationListener.onBannerShow();
    }

    @VisibleForTesting
    void onClick(@NonNull final View clickableView) {
        if (isDestroyed) {
            return;
        }

        // The click is reported before the click target is launched.
        mediationListener.onBannerClicked();

        final AppLovinNativeAd nativeAd = this.nativeAd;
        if (nativeAd != null) {
            nativeAd.launchClickTarget(clickableView.getContext());
        }
    }

    private void setClickEvent(@NonNull final Collection<View> clickableViews) {
        // Each clickable view gets its own listener, and every listener routes to onClick.
        for (final View clickableView : clickableViews) {
            clickableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ApplovinNativeMediationAdapter.this.onClick(v);
                }
            });
        }
    }

    @Override
    public void dump(@NonNull final Printer printer, @NonNull final String prefix) {
        // Prints the destroyed state and identity hash, then nests the tracker dump two spaces
        // deeper.
        printer.println(prefix + "ApplovinNativeMediationAdapter (" + toString() + ") {" + Integer.toHexString(System.identityHashCode(this)) + "}");
        impressionTrackerManager.dump(printer, prefix + "  ");
    }

    @NonNull
    @Override
    @SuppressWarnings("MethodDoesntCallSuperMethod")
    public String toString() {
        // Exposes only the destroyed flag, for example "isDestroyed:false".
        return "isDestroyed:" + isDestroyed;
    }

    @Nullable
    @Override
    public Latency getLatency() {
        // Builds a new Latency from the builder on each call.
        return latency.build();
    }

    @Override
    public void onAllResourceLoaded(@NonNull final NativeAdData.AdData adData) {
        if (isDestroyed) {
            return;
        }

        latency.stopCdnMeasure();
        this.adData = adData;
        // Loaded is reported only after every resource has arrived and adData has been set.
        this.mediationListener.onBannerLoaded();
    }

    @Override
    public void onFailedToLoad(@NonNull final IOException error) {
        if (isDestroyed) {
            return;
        }

        latency.stopCdnMeasure();
        this.mediationLogger.error("[AppLovin] failed to load images", error);
        // An image load failure is reported as ERROR, never as EMPTY.
        this.mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public int getUniqueId() {
        // A fixed identifier for this adapter type.
        return 4;
    }
}
