/*
 * Adapts AdColony video and V4VC ads to the mediation listener. The constructor configures
 * AdColony with the app id, every zone id and a "version:…,store:…" option string, and registers
 * this object for availability and V4VC callbacks. loadAd reports at once for an active zone, and
 * otherwise waits for onAdColonyAdAvailabilityChange, where needNotify makes each load report only
 * once. showAd picks the V4VC or the plain video ad by zone type, and onAdColonyAdAttemptFinished
 * reports completion, empty fill and close. invalidateAd raises isDestroyed, which silences most
 * later callbacks, and unregisters both listeners.
 */
package com.privito.sdk.mediation.adcolony;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VideoMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;

class AdColonyVideoMediationAdapter implements VideoMediationAdapter, AdColonyAdListener, AdColonyAdAvailabilityListener, AdColonyV4VCListener {

    @NonNull
    private final MediationLogger mediationLogger;
    @NonNull
    private final MediationListener mediationListener;
    @NonNull
    private final Activity activity;
    @NonNull
    private final String zoneId;
    @NonNull
    private final AdColonyV4VCAd v4VCAd;
    @NonNull
    private final AdColonyVideoAd videoAd;

    @VisibleForTesting
    static final String ACTIVE = "active";
    @VisibleForTesting
    static final String LOADING = "loading";
    @VisibleForTesting
    static final String UNKNOWN = "unknown";

    /**
     * True while a load awaits its result; it is cleared once the result is reported, on
     * interrupt, or when the ad starts.
     */
    private boolean needNotify;

    /**
     * Set only by invalidateAd and never reset, so an invalidated adapter ignores later loads.
     */
    private boolean isDestroyed;

    AdColonyVideoMediationAdapter(@NonNull Args args, @NonNull Activity activity, @NonNull MediationListener mediationListener, @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException {
        this.mediationLogger = mediationLogger;
        this.activity = activity;
        this.mediationListener = mediationListener;
        this.zoneId = args.zoneId;
        try {
            // Any exception from AdColony setup is logged and rethrown as
            // InvalidConfigurationException, so the caller sees a configuration failure.
            AdColony.configure(activity, "version:" + args.version + ",store:" + args.store, args.appId, args.getZoneIds());
            AdColony.addAdAvailabilityListener(this);
            AdColony.addV4VCListener(this);
        } catch (Exception e) {
            mediationLogger.error("AdColony Banner Controller initialization error: ", e);
            throw new InvalidConfigurationException(e);
        }
        // Both ad objects send their callbacks to this adapter.
        this.v4VCAd = new AdColonyV4VCAd(zoneId).withListener(this);
        this.videoAd = new AdColonyVideoAd(zoneId).withListener(this);
    }

    @VisibleForTesting
    AdColonyVideoMediationAdapter(@NonNull Activity activity, @NonNull MediationListener mediationListener, @NonNull MediationLogger mediationLogger, @NonNull String zoneId, @NonNull AdColonyV4VCAd v4VCAd, @NonNull AdColonyVideoAd videoAd) {
        this.mediationLogger = mediationLogger;
        this.activity = activity;
        this.mediationListener = mediationListener;
        this.zoneId = zoneId;
        this.v4VCAd = v4VCAd;
        this.videoAd = videoAd;

        needNotify = true;
    }

    @Override
    @UiThread
    public void onActivityPaused() {
        AdColony.pause();
    }

    @Override
    @UiThread
    public void onActivityResumed() {
        AdColony.resume(activity);
    }

    @Override
    @UiThread
    public void onActivityDestroyed() {
        // Invalidating here stops a destroyed activity from receiving further callbacks.
        invalidateAd();
    }

    @Override
    @UiThread
    public void loadAd() {
        if (isDestroyed) {
            return;
        }

        // Re-arms reporting so the next availability change for this zone delivers this load's
        // outcome.
        needNotify = true;

        // For an unknown or loading zone the result arrives later through
        // onAdColonyAdAvailabilityChange, bounded by the video timeout. An active zone is reported
        // loaded at once; any other status reports nothing.
        final String status = AdColony.statusForZone(zoneId);
        if (UNKNOWN.equals(status) || LOADING.equals(status)) {
            mediationListener.onStartLoad(NetworkTimeout.VIDEO);
        } else if (ACTIVE.equals(status)) {
            mediationListener.onBannerLoaded();
        }
    }

    @Override
    public void interruptLoadAd() {
        if (isDestroyed) {
            return;
        }

        // Invalidating first makes later AdColony callbacks return early, so ERROR is the only
        // result reported for this load.
        invalidateAd();
        needNotify = false;
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    @UiThread
    public void showAd() {
        // The zone's type picks the ad object; when it is not ready, nothing is shown and no
        // callback is sent.
        if (AdColony.isZoneV4VC(zoneId)) {
            if (v4VCAd.isReady()) {
                v4VCAd.show();
            }
        } else {
            if (videoAd.isReady()) {
                videoAd.show();
            }
        }
    }

    @Override
    @UiThread
    public void renderAdView(@NonNull NativeAdView adView, @NonNull VisibilityChecker visibilityChecker, @NonNull ImpressionOptions impressionOptions) {
        // Video ads are not rendered into a native view.
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
    }

    @Override
    public void invalidateAd() {
        // Every callback here except the reward one checks this flag, and loadAd and
        // interruptLoadAd return early once it is set.
        isDestroyed = true;
        AdColony.removeAdAvailabilityListener(this);
        AdColony.removeV4VCListener(this);
    }

    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zone) {
        // Every configured zone reports here; only this adapter's zone gives its load result.
        if (isDestroyed || !zoneId.equals(zone)) {
            return;
        }
        // Once reported, the flag stays false until the next loadAd, so repeated availability
        // changes are ignored.
        if (needNotify) {
            needNotify = false;
            if (available) {
                mediationListener.onBannerLoaded();
            } else {
                mediationListener.onFailedToLoad(AdapterStatus.ERROR);
            }
        }
    }

    @Override
    public void onAdColonyAdAttemptFinished(@NonNull AdColonyAd adColonyAd) {
        if (isDestroyed) {
            return;
        }
        // Steps run in order: completion if the ad was shown, then EMPTY plus invalidation for no
        // fill or not shown, and close in every case. For example, a no-fill attempt reports
        // onFailedToLoad(EMPTY) and then onBannerClose.
        if (adColonyAd.shown()) {
            mediationListener.onVideoComplete();
        }

        if (adColonyAd.noFill() || adColonyAd.notShown()) {
            invalidateAd();
            mediationListener.onFailedToLoad(AdapterStatus.EMPTY);
        }

        mediationListener.onBannerClose();
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad) {
        if (isDestroyed) {
            return;
        }
        // Clearing needNotify keeps an availability change during or after playback from being
        // reported as a load result.
        needNotify = false;
        mediationListener.onBannerShow();
    }

    @Override
    public void onAdColonyV4VCReward(@NonNull AdColonyV4VCReward adColonyV4VCReward) {
        // The reward is only logged; the mediation listener is not told.
        if (adColonyV4VCReward.success()) {
            mediationLogger.info("AdColony V4VCR banner: success");
        }
        mediationLogger.info("AdColony V4VCR banner name: " + adColonyV4VCReward.name() + " rewarded");
    }
}
