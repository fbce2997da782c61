package com.privito.sdk.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.mraid.MRAIDBroadcastReceiver;
import com.privito.sdk.mraid.MraidActivity;
import com.privito.sdk.utils.PrivitoLogger;

import java.util.Collections;

/**
 * Interstitial adapter that shows MRAID content in MraidActivity. The activity's show, hide and
 * click broadcasts come back through MRAIDBroadcastReceiver and are turned into mediation
 * callbacks.
 */
public class MraidInterstitialAdapter implements FullscreenMediationAdapter, MRAIDBroadcastReceiver.Listener {

    @NonNull
    private final Activity activity;

    @NonNull
    private final String html;

    @NonNull
    private final MediationListener listener;

    @Nullable
    private MRAIDBroadcastReceiver receiver;

    private boolean destroyed;

    private boolean clicked;

    public MraidInterstitialAdapter(@NonNull Activity activity, @Nullable String html, @NonNull MediationListener listener)
            throws InvalidConfigurationException {
        this.activity = activity;
        // Null or empty html is rejected here, so html is never empty once the adapter
        // exists.
        if (TextUtils.isEmpty(html)) {
            throw new InvalidConfigurationException("MRAID controller received illegal one or more parameters");
        } else {
            this.html = html;
        }
        this.listener = listener;
        // The receiver is created with the adapter, before any load, so broadcasts from
        // MraidActivity can reach it. invalidateAd unregisters it.
        receiver = new MRAIDBroadcastReceiver(activity, this);
    }

    @Override
    @UiThread
    public void onActivityResumed() {
    }

    @Override
    @UiThread
    public void onActivityPaused() {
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
        // Nothing is fetched here. Loading is reported as started and finished at once, and the
        // html is only handed to MraidActivity in showAd.
        listener.onStartLoad(NetworkTimeout.STANDARD);
        listener.onBannerLoaded();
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
        // The flag is set first so every later callback returns early. Calling this twice is
        // harmless because the receiver is nulled after it is unregistered.
        destroyed = true;
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
    }

    @Override
    @UiThread
    public void showAd() {
        try {
            activity.startActivity(MraidActivity.buildIntent(activity, html));
        } catch (ActivityNotFoundException exception) {
            PrivitoLogger.warn("MraidActivity not found. Did you declare MraidActivity in your manifest?");
            // Nothing can show, so the ad closes at once rather than leave the listener waiting.
            invalidateAd();
            listener.onBannerClose();
        }
    }

    @Override
    @UiThread
    public void renderAdView(@NonNull NativeAdView view, @NonNull VisibilityChecker checker, @NonNull ImpressionOptions options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
    }

    @Override
    public void mraidInterstitialShow() {
        if (destroyed) {
            return;
        }
        listener.onBannerShow(Collections.<String>emptyList());
    }

    @Override
    public void mraidInterstitialHide() {
        if (destroyed) {
            return;
        }
        // The adapter is invalidated before close is reported, so any further broadcast for this
        // ad is ignored.
        invalidateAd();
        listener.onBannerClose();
    }

    @Override
    public void mraidInterstitialClick() {
        if (destroyed) {
            return;
        }
        // Only the first click is reported; repeated clicks on the same ad are dropped.
        if (!clicked) {
            listener.onBannerClicked(Collections.<String>emptyList(), Collections.<String>emptyList());
            clicked = true;
        }
    }

}
