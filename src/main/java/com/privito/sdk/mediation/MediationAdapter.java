package com.privito.sdk.mediation;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.privito.sdk.banner.NativeAdView;

/**
 * One ad network's ad for one command of a mediation reply. It reports to its
 * {@link MediationListener}; every call comes on the main thread.
 */
public interface MediationAdapter {

    @UiThread
    void onActivityResumed();

    @UiThread
    void onActivityPaused();

    @UiThread
    void onActivityDestroyed();

    @UiThread
    void loadAd();

    /**
     * Gives up a load that took too long; the adapter reports a failure.
     */
    @UiThread
    void interruptLoadAd();

    @UiThread
    void showAd();

    @UiThread
    void renderAdView(@NonNull NativeAdView nativeAdView, @NonNull VisibilityChecker visibilityChecker,
                      @NonNull ImpressionOptions impressionOptions);

    /**
     * Drops the ad; no more events are reported.
     */
    @UiThread
    void invalidateAd();

    @UiThread
    void clear();
}
