/*
 * Requests a video ad for an ad unit and picks its mediation adapter from the command type: a
 * mediated network adapter for client requests, a VAST adapter for show commands, and a server
 * video adapter for server requests. loadAndShow sets the show flag, and when the adapter reports
 * a load the show runnable is posted to showHandler, which then posts showAd to mainHandler. The
 * loaded flag is set on load and cleared on failure or display, and it keeps a queued show from
 * running without a loaded ad.
 */
package com.privito.sdk.banner;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;

import com.privito.sdk.adapter.ServerVideoAdapter;
import com.privito.sdk.adapter.VastVideoAdapter;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.device.DeviceInfo;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.AdRequestData;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.MediationAdapterRegistry;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.VideoMediationAdapter;
import com.privito.sdk.user.UserDataStorage;
import com.privito.sdk.utils.PrivitoLogger;

import java.util.List;

/**
 * It's class for the video ad block request.
 */

public class VideoAd extends BaseBannerAd {

    /**
     * Set false by loadAd and true by loadAndShow, and read when the adapter reports a load.
     */
    public boolean show;

    /**
     * True from a successful load until the ad fails or is shown. The show runnable acts only
     * while it is true.
     */
    private boolean loaded;

    /**
     * Created on the first automatic show, bound to the looper of the thread that runs logLoaded.
     */
    @Nullable
    private Handler showHandler;

    /**
     * Passed to every adapter this ad creates.
     */
    private final boolean videoOnly;

    @NonNull
    private final Activity activity;

    public VideoAd(@NonNull Activity activity,
                   @NonNull String adUnitId) {
        this(activity, adUnitId, null);
    }

    public VideoAd(@NonNull Activity activity, @NonNull String adUnitId, boolean videoOnly) {
        this(activity, adUnitId, videoOnly, null);
    }

    public VideoAd(@NonNull Activity activity,
                   @NonNull String adUnitId,
                   @Nullable AdEventCallback userCallback) {
        this(activity, adUnitId, false, userCallback);
    }

    public VideoAd(@NonNull Activity activity,
                   @NonNull String adUnitId,
                   boolean videoOnly,
                   @Nullable AdEventCallback userCallback) {
        // The ad unit is wrapped in a VIDEO banner config for the base class.
        super(activity, new BannerConfig(adUnitId, BannerType.VIDEO), userCallback);
        this.activity = activity;
        this.videoOnly = videoOnly;
    }

    @Override
    @NonNull
    @UiThread
    protected MediationAdapter createAdapter(@NonNull MediationCommand command) throws InvalidConfigurationException {
        return createVideoAdapter(command);
    }

    @NonNull
    @UiThread
    protected VideoMediationAdapter createVideoAdapter(@NonNull MediationCommand command) throws InvalidConfigurationException {
        // One listener per command ties that command's load, failure and display reports to this
        // ad's flags.
        AdapterListener listener = new AdapterListener(command);
        if (command.getType() == AdRequestType.GET_CLIENT_AD) {
            ClientAdRequest request = ((ClientAdRequest) command);
            String networkName = request.getAdNetworkId();
            AdRequestData requestData = new AdRequestData.Builder()
                    .setUserProfile(UserDataStorage.getInstance().getUserData())
                    .setBannerSize(config.getSize())
                    .setLocation(DeviceInfo.getLastKnownLocation(activity.getApplicationContext()))
                    .setServerParameters(request.getParams())
                    .build();
            // The network id from the client request selects the registry config that builds the
            // adapter.
            return MediationAdapterRegistry.getMediationConfig(networkName)
                    .buildVideoAdAdapter(activity, requestData, videoOnly, listener, MediationLogger.LOGGER);
        } else if (command.getType() == AdRequestType.SHOW_AD) {
            ShowAdCommand request = (ShowAdCommand) command;
            return new VastVideoAdapter(activity, request.getVast(), videoOnly, listener);
        } else if (command.getType() == AdRequestType.GET_SERVER_AD) {
            ServerAdRequest request = (ServerAdRequest) command;
            return new ServerVideoAdapter(activity, request, config, videoOnly, listener);
        }
        // Any other command type is rejected.
        throw new InvalidConfigurationException(String.format(
                "CommandType <%s> for [VideoAd] not supported", command.getType()));
    }

    @Override
    @UiThread
    public void onActivityResumed() {
        // Coming back after a click resets the state to INITIAL before the base class handles the
        // resume.
        if (state == AdState.CLICK) {
            setState(AdState.INITIAL);
        }
        super.onActivityResumed();
    }

    @Override
    @CallSuper
    @UiThread
    public void onActivityPaused() {
        super.onActivityPaused();
        if (showHandler != null) {
            // Drops a queued automatic show on pause. A showAd already posted to mainHandler is
            // not removed here.
            showHandler.removeCallbacks(showRunnable);
        }
    }

    @Override
    @UiThread
    public void onActivityDestroyed() {
        super.onActivityDestroyed();
        PrivitoLogger.info("Destroy banner ID: " + config.getAdUnitId());
    }

    @RequiresPermission(Manifest.permission.INTERNET)
    @Override
    @UiThread
    public void loadAd() {
        show = false;
        super.loadAd();
    }

    @RequiresPermission(Manifest.permission.INTERNET)
    @UiThread
    public void loadAndShow() {
        show = true;
        super.loadAd();
    }

    @Override
    @UiThread
    public void showAd() {
        super.showAd();
    }

    @NonNull
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // When nothing is loaded, the run does nothing and is not reposted.
            if (loaded) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAd();
                    }
                });
                if (showHandler != null) {
                    // Removes any further queued copies of this runnable so the ad is shown once.
                    showHandler.removeCallbacks(this);
                }
            }
        }
    };

    private class AdapterListener extends NetworkListener {

        AdapterListener(@NonNull MediationCommand command) {
            super(command);
        }

        @Override
        public void logLoaded(@NonNull MediationCommand command) {
            super.logLoaded(command);
            // loaded is set before the show flag is checked, so the posted runnable finds it true.
            loaded = true;
            if (show) {
                if (showHandler == null) {
                    showHandler = new Handler();
                }
                showHandler.post(showRunnable);
            }
        }

        @Override
        public void logFailedToLoad(@NonNull MediationCommand command, @NonNull AdapterStatus status) {
            loaded = false;
            super.logFailedToLoad(command, status);
        }

        @Override
        public void logShown(@NonNull MediationCommand command, @NonNull List<String> impressionUrls) {
            // Display clears loaded, so a show runnable still in the queue does nothing.
            loaded = false;
            super.logShown(command, impressionUrls);
        }

    }

}
