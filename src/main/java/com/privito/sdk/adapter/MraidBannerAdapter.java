package com.privito.sdk.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.mraid.MRAIDNativeFeatureListener;
import com.privito.sdk.mraid.MRAIDView;
import com.privito.sdk.mraid.MRAIDViewListener;
import com.privito.sdk.utils.BrowserUtils;

import java.util.Collections;

/**
 * Banner adapter that renders MRAID html in an MRAIDView and places the view in container once
 * it has loaded.
 */
public class MraidBannerAdapter implements StandardMediationAdapter, MRAIDNativeFeatureListener, MRAIDViewListener {

    @NonNull
    private final Activity activity;

    @NonNull
    private final String html;

    @NonNull
    private final MediationListener listener;

    @NonNull
    private final ViewGroup container;

    @Nullable
    @VisibleForTesting
    MRAIDView view;

    private boolean destroyed;

    private boolean browserOpened;

    public MraidBannerAdapter(@NonNull Activity activity, @NonNull ViewGroup container, @Nullable String html, @NonNull MediationListener listener) throws InvalidConfigurationException {
        this.activity = activity;
        this.container = container;
        // A null or empty html is rejected, so html is never empty after construction.
        if (TextUtils.isEmpty(html)) {
            throw new InvalidConfigurationException("MRAID controller received illegal one or more parameters");
        } else {
            this.html = html;
        }
        this.listener = listener;
    }

    @Override
    @UiThread
    public void onActivityResumed() {
        if (view != null) {
            view.onResume();
        }
    }

    @Override
    @UiThread
    public void onActivityPaused() {
        if (view != null) {
            view.onPause();
        }
    }

    @Override
    @UiThread
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @Override
    @UiThread
    public void loadAd() {
        if (destroyed) {
            return;
        }
        // Each load creates a new view and destroys the one an earlier load made. Success arrives
        // later in mraidViewLoaded, not here.
        if (view != null) {
            view.destroy();
        }
        view = new MRAIDView(activity, null, html, this, this, false);
        listener.onStartLoad(NetworkTimeout.STANDARD);
    }

    @Override
    public void interruptLoadAd() {
        if (destroyed) {
            return;
        }
        invalidateAd();
        listener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void invalidateAd() {
        destroyed = true;
        if (view != null) {
            // The view is destroyed before the reference is dropped. BrowserUtils.clear runs on
            // every invalidation, even if no view was ever created.
            view.destroy();
            view = null;
        }
        BrowserUtils.clear();
    }

    @Override
    @UiThread
    public void showAd() {
        if (destroyed) {
            return;
        }
        // An impression is reported only once loadAd has created a view.
        if (view != null) {
            listener.onBannerShow(Collections.<String>emptyList());
        }
    }

    @Override
    @UiThread
    public void renderAdView(@NonNull NativeAdView nativeAdView, @NonNull VisibilityChecker visibilityChecker, @NonNull ImpressionOptions impressionOptions) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
    }

    @Override
    public void mraidNativeFeatureCallTel(String url) {
    }

    @Override
    public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
    }

    @Override
    public void mraidNativeFeaturePlayVideo(String url) {
    }

    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        if (destroyed) {
            return;
        }
        // Every request opens the browser, but only the first one is reported as a click.
        BrowserUtils.openUrl(activity, url, null, null);
        if (!browserOpened) {
            browserOpened = true;
            listener.onBannerClicked(Collections.<String>emptyList(), Collections.<String>emptyList());
        }
    }

    @Override
    public void mraidNativeFeatureSendSms(String url) {
    }

    @Override
    public void mraidNativeFeatureStorePicture(String url) {
    }

    @Override
    public void mraidViewLoaded(MRAIDView mraidView) {
        if (destroyed) {
            return;
        }
        // Load events from any view other than the current one are ignored, for example after
        // invalidation has nulled it.
        if (mraidView != view || view == null) {
            return;
        }
        // Whatever the container held before is replaced by this view.
        container.removeAllViews();
        container.addView(view);
        listener.onBannerLoaded();
    }

    @Override
    public void mraidViewExpand(MRAIDView mraidView) {
    }

    @Override
    public boolean mraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY) {
        return false;
    }

    @Override
    public void mraidViewClose(MRAIDView mraidView) {
        if (destroyed) {
            return;
        }
        listener.onBannerClose();
    }

}
