/*
 * Fetches native ad data from the server through ServerMediationAdapter and passes it to a
 * NativeAdAdapter built by createDelegate. After that, rendering, lifecycle, clear and the
 * phased-loading calls for resources, video checks and completion are forwarded to the delegate.
 * Before the delegate exists these calls do nothing, and isVideoAvailable answers false. The phase
 * listener given at construction goes to the delegate unchanged, while loadAdResources and
 * checkVideoAvailable pass their own listener on each call. isVideoAllowed reports the constructor
 * flag whether or not a delegate exists.
 */
package com.privito.sdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.ServerAdRequest;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeAdData;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.PhasedLoadable;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.network.BannerLoader;
import com.privito.sdk.network.Loader;

public class ServerNativeAdapter extends ServerMediationAdapter implements NativeMediationAdapter, PhasedLoadable {

    /**
     * May be null, and is handed to the delegate as given.
     */
    @Nullable
    private final PhasedLoadable.Listener phaseListener;
    /**
     * Fixed at construction, passed to the delegate and returned by isVideoAllowed.
     */
    private final boolean videoAllowed;
    @Nullable
    private NativeAdAdapter nativeDelegate;
    /**
     * Not used by this class except to pass to the delegate.
     */
    @NonNull
    private final MediationLogger logger;

    public ServerNativeAdapter(@NonNull Context context,
                               @NonNull ServerAdRequest adParams,
                               @NonNull BannerConfig bannerConfig,
                               boolean videoAllowed,
                               @Nullable PhasedLoadable.Listener phaseListener,
                               @NonNull MediationListener listener,
                               @NonNull MediationLogger logger) throws InvalidConfigurationException {
        super(context, adParams, bannerConfig, listener);
        this.videoAllowed = videoAllowed;
        this.logger = logger;
        this.phaseListener = phaseListener;
    }

    @Override
    @UiThread
    public void onActivityPaused() {
        if (nativeDelegate != null) {
            nativeDelegate.onActivityPaused();
        }
    }

    @Override
    @UiThread
    public void onActivityResumed() {
        if (nativeDelegate != null) {
            nativeDelegate.onActivityResumed();
        }
    }

    @Override
    @UiThread
    public void onActivityDestroyed() {
        // The super call runs the overridden invalidateAd, which also invalidates the delegate,
        // before the destroy is forwarded.
        super.onActivityDestroyed();
        if (nativeDelegate != null) {
            nativeDelegate.onActivityDestroyed();
        }
    }

    @Override
    @UiThread
    public void showAd() {
        if (nativeDelegate != null) {
            nativeDelegate.showAd();
        }
    }

    @Override
    @UiThread
    public void renderAdView(@NonNull NativeAdView nativeAdView, @NonNull VisibilityChecker visibilityChecker, @NonNull ImpressionOptions impressionOptions) {
        // Unlike the other server adapters, this one draws into the caller's view. Without a
        // loaded delegate nothing is rendered.
        if (nativeDelegate != null) {
            nativeDelegate.renderAdView(nativeAdView, visibilityChecker, impressionOptions);
        }
    }

    @Override
    public void invalidateAd() {
        super.invalidateAd();
        if (nativeDelegate != null) {
            nativeDelegate.invalidateAd();
        }
    }

    @Override
    public void clear() {
        // With no delegate there is nothing to clear.
        if (nativeDelegate != null) {
            nativeDelegate.clear();
        }
    }

    @Override
    public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
        // Results that arrive after invalidation are dropped without a report.
        if (invalidated) {
            return;
        }
        // The cast relies on the loadable being the BannerLoader created in the base constructor.
        ShowAdCommand banner = ((BannerLoader) loadable).getBanner();
        if (banner == null) {
            listener.onFailedToLoad(AdapterStatus.ERROR);
            return;
        }
        try {
            // Without a phase listener the delegate drives its own phases. The native data may be
            // null. It goes to the delegate unchanged, and a rejection there arrives as
            // InvalidConfigurationException and is reported as a load failure.
            NativeAdData nativeAdData = banner.getNativeAdData();
            nativeDelegate = createDelegate(context, nativeAdData, videoAllowed, phaseListener, listener, logger);
        } catch (InvalidConfigurationException e) {
            // Reported like any other load failure, and nativeDelegate keeps its previous value,
            // which is null on a first load.
            listener.onFailedToLoad(AdapterStatus.ERROR);
            return;
        }
        if (nativeDelegate != null) {
            // The delegate starts its own load and reports to the shared listener.
            nativeDelegate.loadAd();
        }
    }

    @NonNull
    @VisibleForTesting
    NativeAdAdapter createDelegate(@NonNull Context context,
                                   @Nullable NativeAdData nativeAdData,
                                   boolean videoAllowed,
                                   @Nullable PhasedLoadable.Listener phaseListener,
                                   @NonNull MediationListener mediationListener,
                                   @NonNull MediationLogger logger) throws
            InvalidConfigurationException {
        // Package-private and non-final, so a subclass in this package can return a different
        // delegate. Here it builds a NativeAdAdapter from the given arguments.
        return new NativeAdAdapter(context,
                nativeAdData,
                videoAllowed,
                phaseListener,
                mediationListener,
                logger);
    }

    @Override
    public void loadAdResources(@NonNull PhasedLoadable.Listener listener) {
        // With no delegate this returns without calling the listener.
        if (nativeDelegate != null) {
            nativeDelegate.loadAdResources(listener);
        }
    }

    @Override
    public void checkVideoAvailable(@NonNull PhasedLoadable.Listener listener) {
        // Same rule as above: the listener is called only through a delegate.
        if (nativeDelegate != null) {
            nativeDelegate.checkVideoAvailable(listener);
        }
    }

    @Override
    public void completeLoading() {
        if (nativeDelegate != null) {
            nativeDelegate.completeLoading();
        }
    }

    @Override
    public boolean isVideoAvailable() {
        // False both when no delegate exists and when the delegate reports no video.
        return nativeDelegate != null && nativeDelegate.isVideoAvailable();
    }

    @Override
    public void setVideoAvailable(boolean videoAvailable) {
        if (nativeDelegate != null) {
            // Dropped before the delegate exists, so a value set too early is lost.
            nativeDelegate.setVideoAvailable(videoAvailable);
        }
    }

    @Override
    public boolean isVideoAllowed() {
        return videoAllowed;
    }

    @Override
    public int getUniqueId() {
        // A fixed value, the same for every instance.
        return 3;
    }
}
