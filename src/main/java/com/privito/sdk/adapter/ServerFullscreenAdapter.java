/*
 * Fetches an ad from the server through ServerMediationAdapter. When it arrives, its HTML is
 * wrapped in an MraidInterstitialAdapter that is then loaded and, on showAd, shown. Lifecycle and
 * show calls are forwarded only once that delegate exists. Before that they do nothing beyond the
 * base class's invalidation.
 */
package com.privito.sdk.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.ServerAdRequest;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.network.BannerLoader;
import com.privito.sdk.network.Loader;

/**
 * Loads the banner from the server, then hands its HTML to an MraidInterstitialAdapter,
 * which does the actual loading and showing.
 */
public class ServerFullscreenAdapter extends ServerMediationAdapter implements FullscreenMediationAdapter {

    /**
     * Set in onLoadCompleted, and stays null if the load fails, is cancelled or arrives after
     * invalidation.
     */
    @Nullable
    private MraidInterstitialAdapter delegate;
    @NonNull
    private final Activity activity;

    public ServerFullscreenAdapter(@NonNull Activity activity,
                                   @NonNull ServerAdRequest adParams,
                                   @NonNull BannerConfig bannerConfig,
                                   @NonNull MediationListener listener) throws InvalidConfigurationException {
        super(activity, adParams, bannerConfig, listener);
        this.activity = activity;
    }

    @Override
    @UiThread
    public void onActivityPaused() {
        if (delegate != null) {
            delegate.onActivityPaused();
        }
    }

    @Override
    @UiThread
    public void onActivityResumed() {
        if (delegate != null) {
            delegate.onActivityResumed();
        }
    }

    @Override
    @UiThread
    public void onActivityDestroyed() {
        // Invalidates first through the overridden invalidateAd, which also invalidates the
        // delegate, and then passes the destroy on.
        super.onActivityDestroyed();
        if (delegate != null) {
            delegate.onActivityDestroyed();
        }
    }

    @Override
    @UiThread
    public void showAd() {
        // Calling showAd before the server response has produced a delegate does nothing.
        if (delegate != null) {
            delegate.showAd();
        }
    }

    @Override
    @UiThread
    public void renderAdView(@NonNull NativeAdView nativeAdView, @NonNull VisibilityChecker visibilityChecker, @NonNull ImpressionOptions impressionOptions) {
        // Fullscreen ads are shown by the delegate and are never rendered into a caller's native
        // view.
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        super.invalidateAd();
        if (delegate != null) {
            delegate.invalidateAd();
        }
    }

    @Override
    public void clear() {
        // Do nothing
    }

    @Override
    public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
        // A load that finishes after invalidation is ignored, so the listener gets no event from
        // it.
        if (invalidated) {
            return;
        }
        ShowAdCommand banner = ((BannerLoader) loadable).getBanner();
        // A response without a banner counts as a load failure.
        if (banner == null) {
            listener.onFailedToLoad(AdapterStatus.ERROR);
            return;
        }
        try {
            delegate = new MraidInterstitialAdapter(activity,
                    banner.getHtml(),
                    listener);
        } catch (InvalidConfigurationException e) {
            // The MRAID adapter rejected the HTML, so this is reported as an ordinary load failure
            // and no delegate is kept.
            listener.onFailedToLoad(AdapterStatus.ERROR);
            return;
        }
        delegate.loadAd();
    }

}
