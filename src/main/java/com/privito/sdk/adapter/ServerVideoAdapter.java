/*
 * Loads a server ad through ServerMediationAdapter and, once the load completes, builds a
 * VastVideoAdapter from its VAST. The videoOnly flag from the constructor is passed to that
 * delegate unchanged. Lifecycle and show calls are forwarded only after the delegate exists.
 * invalidateAd first marks the base class invalidated and releases its loader, then invalidates
 * the delegate.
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
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.VideoMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.network.BannerLoader;
import com.privito.sdk.network.Loader;

/**
 * Server adapter for video. The loaded banner's VAST goes to a VastVideoAdapter, which
 * prepares and plays the VAST content.
 */
public class ServerVideoAdapter extends ServerMediationAdapter implements VideoMediationAdapter {

    /**
     * Kept as an Activity rather than the base class's Context, and given to the VastVideoAdapter.
     */
    @NonNull
    private final Activity activity;
    /**
     * Not read here, but forwarded to the delegate, which passes it to its VASTPlayer.
     */
    private final boolean videoOnly;
    @Nullable
    private VastVideoAdapter videoDelegate;

    public ServerVideoAdapter(@NonNull Activity activity,
                              @NonNull ServerAdRequest adParams,
                              @NonNull BannerConfig bannerConfig,
                              boolean videoOnly,
                              @NonNull MediationListener listener) throws InvalidConfigurationException {
        super(activity, adParams, bannerConfig, listener);
        this.activity = activity;
        this.videoOnly = videoOnly;
    }

    @Override
    @UiThread
    public void onActivityPaused() {
        if (videoDelegate != null) {
            videoDelegate.onActivityPaused();
        }
    }

    @Override
    @UiThread
    public void onActivityResumed() {
        if (videoDelegate != null) {
            videoDelegate.onActivityResumed();
        }
    }

    @Override
    @UiThread
    public void onActivityDestroyed() {
        // The base call triggers the overridden invalidateAd, so the delegate is invalidated
        // before it receives the destroy.
        super.onActivityDestroyed();
        if (videoDelegate != null) {
            videoDelegate.onActivityDestroyed();
        }
    }

    @Override
    @UiThread
    public void showAd() {
        // Playback starts only once a VAST delegate exists, and earlier calls are ignored.
        if (videoDelegate != null) {
            videoDelegate.showAd();
        }
    }

    @Override
    @UiThread
    public void renderAdView(@NonNull NativeAdView nativeAdView, @NonNull VisibilityChecker visibilityChecker, @NonNull ImpressionOptions impressionOptions) {
        // Video is played by the delegate's player and is not rendered into a native view.
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        super.invalidateAd();
        if (videoDelegate != null) {
            videoDelegate.invalidateAd();
        }
    }

    @Override
    public void clear() {
        // Do nothing
    }

    @Override
    public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
        // A response after invalidation is ignored and nothing is reported.
        if (invalidated) {
            return;
        }
        ShowAdCommand banner = ((BannerLoader) loadable).getBanner();
        if (banner == null) {
            // A response with no banner is a load failure.
            listener.onFailedToLoad(AdapterStatus.ERROR);
            return;
        }
        try {
            // VastVideoAdapter throws for a null or empty VAST. The catch below turns that
            // into a load failure.
            videoDelegate = new VastVideoAdapter(activity,
                    banner.getVast(),
                    videoOnly,
                    listener);
        } catch (InvalidConfigurationException e) {
            listener.onFailedToLoad(AdapterStatus.ERROR);
            return;
        }
        // The delegate prepares the VAST model, and its readiness or error reaches the listener
        // through VastVideoAdapter's callbacks.
        videoDelegate.loadAd();
    }

}
