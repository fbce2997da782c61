/*
 * Loads a banner through the server loading shared in ServerMediationAdapter, then hands the
 * returned HTML to an MraidBannerAdapter placed in the given container. Until onLoadCompleted
 * creates that delegate, the lifecycle, show and invalidate calls reach only the base class or do
 * nothing. After that, each call is forwarded to the delegate. The delegate reports to the same
 * listener, so the caller sees one stream of load, show and failure events.
 */
package com.privito.sdk.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.ViewGroup;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.ServerAdRequest;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.network.BannerLoader;
import com.privito.sdk.network.Loader;

/**
 * Server adapter for inline banners. After the banner loads, an MraidBannerAdapter is built for
 * the given container with the banner's HTML.
 */
public class ServerBannerAdapter extends ServerMediationAdapter implements StandardMediationAdapter {

    /**
     * Kept with its Activity type because the base class stores it only as a Context.
     */
    @NonNull
    private final Activity activity;
    @NonNull
    private final ViewGroup container;
    /**
     * Null until a server banner has loaded and its MRAID adapter was built, so every forwarding
     * method checks for null first.
     */
    @Nullable
    private MraidBannerAdapter bannerDelegate;

    public ServerBannerAdapter(@NonNull Activity activity,
                               @NonNull ViewGroup container,
                               @NonNull ServerAdRequest adParams,
                               @NonNull BannerConfig bannerConfig,
                               @NonNull MediationListener listener) throws InvalidConfigurationException {
        super(activity, adParams, bannerConfig, listener);
        this.activity = activity;
        this.container = container;
    }

    @Override
    @UiThread
    public void onActivityPaused() {
        if (bannerDelegate != null) {
            bannerDelegate.onActivityPaused();
        }
    }

    @Override
    @UiThread
    public void onActivityResumed() {
        if (bannerDelegate != null) {
            bannerDelegate.onActivityResumed();
        }
    }

    @Override
    @UiThread
    public void onActivityDestroyed() {
        // The base call runs invalidateAd, which this class overrides, so the delegate is
        // invalidated before it also gets the destroy call.
        super.onActivityDestroyed();
        if (bannerDelegate != null) {
            bannerDelegate.onActivityDestroyed();
        }
    }

    @Override
    @UiThread
    public void showAd() {
        // Before the load completes there is no delegate, and the call is dropped.
        if (bannerDelegate != null) {
            bannerDelegate.showAd();
        }
    }

    @Override
    @UiThread
    public void renderAdView(@NonNull NativeAdView nativeAdView, @NonNull VisibilityChecker visibilityChecker, @NonNull ImpressionOptions impressionOptions) {
        // This adapter shows only through its delegate, and rendering into a native view is
        // rejected.
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        super.invalidateAd();
        if (bannerDelegate != null) {
            bannerDelegate.invalidateAd();
        }
    }

    @Override
    public void clear() {
        // Do nothing
    }

    @Override
    public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
        // A result that arrives after invalidation, for example after the activity was destroyed,
        // is dropped without notifying the listener.
        if (invalidated) {
            return;
        }
        // The cast relies on the loadable being the BannerLoader that the base class passes to
        // startLoading.
        ShowAdCommand banner = ((BannerLoader) loadable).getBanner();
        if (banner == null) {
            listener.onFailedToLoad(AdapterStatus.ERROR);
            return;
        }
        try {
            bannerDelegate = new MraidBannerAdapter(activity,
                    container,
                    banner.getHtml(),
                    listener);
        } catch (InvalidConfigurationException e) {
            listener.onFailedToLoad(AdapterStatus.ERROR);
            return;
        }
        // The delegate now loads the HTML itself and reports success or failure to the shared
        // listener.
        bannerDelegate.loadAd();
    }

}
