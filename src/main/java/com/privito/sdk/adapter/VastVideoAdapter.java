/*
 * Plays a VAST document through a VASTPlayer and turns the player's callbacks into
 * MediationListener events. loadAd asks the player to prepare the stored VAST, showAd asks it to
 * play, and the player reports back through the VASTPlayerListener methods. Invalidation only sets
 * a flag, and from then on every forwarding callback returns early, so the listener hears nothing
 * more. Pause, resume, clear and dismissal are ignored.
 */
package com.privito.sdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.VideoMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.vast.VASTPlayer;

import java.util.Collections;

public class VastVideoAdapter implements VideoMediationAdapter, VASTPlayer.VASTPlayerListener {

    @NonNull
    private final MediationListener listener;
    /**
     * Created in the constructor with this adapter as its listener, so its callbacks arrive here.
     */
    @NonNull
    private final VASTPlayer vastPlayer;
    @NonNull
    private final String vast;
    /**
     * Set by invalidateAd, including through onActivityDestroyed and interruptLoadAd, and never
     * reset.
     */
    private boolean invalidated;

    public VastVideoAdapter(@NonNull Context context,
                            @Nullable String vast,
                            boolean videoOnly,
                            @NonNull MediationListener listener) throws InvalidConfigurationException {
        // A null or empty VAST is rejected here, so prepareVastModel never receives one and the
        // field can stay @NonNull.
        if (TextUtils.isEmpty(vast)) {
            throw new InvalidConfigurationException("Received wrong video url or html for server video controller");
        }
        this.vast = vast;
        this.listener = listener;
        vastPlayer = new VASTPlayer(context, videoOnly, this);
    }

    @Override
    @UiThread
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @Override
    @UiThread
    public void onActivityPaused() {
        // Do nothing
    }

    @Override
    @UiThread
    public void onActivityResumed() {
        // Do nothing
    }

    @Override
    @UiThread
    public void loadAd() {
        vastPlayer.prepareVastModel(vast);
    }

    @Override
    public void interruptLoadAd() {
        // A repeated interrupt, or one after destruction, reports no further failure.
        if (invalidated) {
            return;
        }
        invalidateAd();
        listener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    @UiThread
    public void showAd() {
        // Hands playback to the player, whose progress comes back through the vast callbacks
        // below.
        vastPlayer.play();
    }

    @Override
    @UiThread
    public void renderAdView(@NonNull NativeAdView nativeAdView, @NonNull VisibilityChecker visibilityChecker, @NonNull ImpressionOptions impressionOptions) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        // Does not stop the player; it only silences the listener callbacks below.
        invalidated = true;
    }

    @Override
    public void clear() {
        // Do nothing
    }

    @Override
    public void vastReady() {
        if (invalidated) {
            return;
        }
        listener.onBannerLoaded();
    }

    @Override
    public void vastError(int error) {
        if (invalidated) {
            return;
        }
        listener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void vastShow() {
        if (invalidated) {
            return;
        }
        // The list is always empty here, as is each list in the click report.
        listener.onBannerShow(Collections.<String>emptyList());
    }

    @Override
    public void vastDismiss() {
        // Do nothing
    }

    @Override
    public void vastClick() {
        if (invalidated) {
            return;
        }
        listener.onBannerClicked(Collections.<String>emptyList(), Collections.<String>emptyList());
    }

    @Override
    public void vastComplete() {
        if (invalidated) {
            return;
        }
        listener.onVideoComplete();
    }

    @Override
    public void vastClose() {
        if (invalidated) {
            return;
        }
        listener.onBannerClose();
    }
}
