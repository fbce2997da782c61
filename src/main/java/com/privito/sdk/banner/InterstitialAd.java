/*
 * Fullscreen ad that can just load, or load and then show automatically, either at once or after a
 * server-given delay. The load entry points set the loadAndShowPending and withDelay flags before
 * starting the shared load, and loadMediationSuccess records the delay interval. When an adapter
 * reports loaded, AdapterCallback decides whether and when to post showRunnable. mediationLoaded
 * is set on load and cleared on failure or show, and showRunnable checks it before showing.
 * Adapters are chosen by command type: client mediation, MRAID HTML, or server fullscreen.
 */
package com.privito.sdk.banner;

import android.Manifest.permission;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;

import com.privito.sdk.adapter.MraidInterstitialAdapter;
import com.privito.sdk.adapter.ServerFullscreenAdapter;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.device.DeviceInfo;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.AdRequestData;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.MediationAdapterRegistry;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.network.response.MediationResponse;
import com.privito.sdk.user.UserDataStorage;
import com.privito.sdk.utils.PrivitoLogger;

import java.util.List;

public class InterstitialAd extends BaseBannerAd {
    @NonNull
    private final Activity activity;
    @Nullable
    private Handler handler;
    private boolean loadAndShowPending;
    private boolean withDelay;
    private int delaySeconds;
    private boolean mediationLoaded;
    @NonNull
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediationLoaded) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAd();
                    }
                });
                if (handler != null) {
                    handler.removeCallbacks(this);
                }
            }
        }
    };

    @Override
    @NonNull
    @UiThread
    protected MediationAdapter createAdapter(@NonNull MediationCommand request) throws InvalidConfigurationException {
        return createFullscreenAdapter(request);
    }

    public InterstitialAd(Activity activity, @NonNull String adUnitId) {
        this(activity, adUnitId, null);
    }

    public InterstitialAd(@NonNull Activity activity, @NonNull String adUnitId, @Nullable AdEventCallback callbacks) {
        super(activity, new BannerConfig(adUnitId, BannerType.FULLSCREEN), callbacks);
        this.activity = activity;
    }

    /**
     * Cancels a pending delayed show. onActivityResumed is not overridden here, so the cancelled
     * show is not rescheduled.
     */
    @Override
    @CallSuper
    @UiThread
    public void onActivityPaused() {
        super.onActivityPaused();
        if (handler != null) {
            handler.removeCallbacks(showRunnable);
        }
    }

    @Override
    @UiThread
    public void onActivityDestroyed() {
        super.onActivityDestroyed();
        PrivitoLogger.info("Destroy banner ID: " + config.getAdUnitId());
    }

    /**
     * Clears both flags so a plain load never auto-shows, even after an earlier loadAndShow.
     */
    @Override
    @RequiresPermission(permission.INTERNET)
    @UiThread
    public void loadAd() {
        loadAndShowPending = false;
        withDelay = false;
        super.loadAd();
    }

    /**
     * Shows on load without waiting for the server interval.
     */
    @RequiresPermission(permission.INTERNET)
    @UiThread
    public void loadAndShow() {
        loadAndShowPending = true;
        withDelay = false;
        super.loadAd();
    }

    @RequiresPermission(permission.INTERNET)
    @UiThread
    public void loadAndShowWithDelay() {
        loadAndShowPending = true;
        withDelay = true;
        super.loadAd();
    }

    @Override
    @UiThread
    public void showAd() {
        super.showAd();
    }

    /**
     * Stores the interval before delegating, so it is in place for the callback that schedules the
     * show.
     */
    @Override
    public void loadMediationSuccess(@NonNull MediationResponse response) {
        delaySeconds = response.getDelayInterval();
        super.loadMediationSuccess(response);
    }

    @NonNull
    @UiThread
    protected FullscreenMediationAdapter createFullscreenAdapter(@NonNull MediationCommand command) throws InvalidConfigurationException {
        final AdapterCallback callbackListener = new AdapterCallback(command);
        if (command.getType() == AdRequestType.GET_CLIENT_AD) {
            final ClientAdRequest clientCommand = (ClientAdRequest) command;
            // The client mediation request carries the user profile, banner size, last known
            // location and server parameters to the network adapter.
            final AdRequestData adRequestData = new AdRequestData.Builder()
                    .setUserProfile(UserDataStorage.getInstance().getUserData())
                    .setBannerSize(config.getSize())
                    .setLocation(DeviceInfo.getLastKnownLocation(activity.getApplicationContext()))
                    .setServerParameters(clientCommand.getParams())
                    .build();
            return MediationAdapterRegistry.getMediationConfig(clientCommand.getAdNetworkId())
                    .buildFullscreenAdAdapter(activity, adRequestData, callbackListener, MediationLogger.LOGGER);
        } else if (command.getType() == AdRequestType.SHOW_AD) {
            final ShowAdCommand showAdCommand = (ShowAdCommand) command;
            return new MraidInterstitialAdapter(activity, showAdCommand.getHtml(), callbackListener);
        } else if (command.getType() == AdRequestType.GET_SERVER_AD) {
            final ServerAdRequest serverCommand = (ServerAdRequest) command;
            return new ServerFullscreenAdapter(activity, serverCommand, config, callbackListener);
        }
        // Any other command type is rejected.
        throw new InvalidConfigurationException(String.format("CommandType <%s> for [InterstitialAd] not supported", command.getType()));
    }

    class AdapterCallback extends BaseBannerAd.NetworkListener {
        AdapterCallback(@NonNull MediationCommand command) {
            super(command);
        }

        /**
         * Shows only after a load started by loadAndShow or loadAndShowWithDelay. With delay,
         * delaySeconds 5 posts showRunnable 5000 ms later and 0 shows at once. A negative interval
         * means the show window has passed, so nothing is shown.
         */
        @Override
        public void logLoaded(@NonNull MediationCommand command) {
            super.logLoaded(command);
            mediationLoaded = true;
            if (loadAndShowPending) {
                if (handler == null) {
                    // Created lazily on the main looper and reused, so onActivityPaused and
                    // showRunnable remove posts from the same queue.
                    handler = new Handler(Looper.getMainLooper());
                }
                if (withDelay) {
                    if (delaySeconds == 0) {
                        showAd();
                    } else if (delaySeconds > 0) {
                        // The 1000L factor forces long arithmetic, so large delays don't overflow
                        // int.
                        handler.postDelayed(showRunnable, delaySeconds * 1000L);
                    } else {
                        PrivitoLogger.debug("Banner isn't valid. Time for showing is out.");
                    }
                } else {
                    // Even without delay the show is posted, not run inline, and runs only if
                    // mediationLoaded is still true by then.
                    handler.post(showRunnable);
                }
            }
        }

        @Override
        public void logFailedToLoad(@NonNull MediationCommand command, @NonNull AdapterStatus reason) {
            // Clearing it makes any pending showRunnable a no-op. logShown below does the same.
            mediationLoaded = false;
            super.logFailedToLoad(command, reason);
        }

        @Override
        public void logShown(@NonNull MediationCommand command, @NonNull List<String> trackers) {
            mediationLoaded = false;
            super.logShown(command, trackers);
        }
    }
}
