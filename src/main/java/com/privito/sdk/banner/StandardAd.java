package com.privito.sdk.banner;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.ViewGroup;

import com.privito.sdk.adapter.MraidBannerAdapter;
import com.privito.sdk.adapter.ServerBannerAdapter;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.device.DeviceInfo;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.AdRequestData;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.MediationAdapterRegistry;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.privito.sdk.network.response.MediationResponse;
import com.privito.sdk.user.UserDataStorage;
import com.privito.sdk.utils.PrivitoLogger;
import com.privito.sdk.utils.ViewUtils;

import java.util.List;

/**
 * Banner ad shown in a single container that reloads itself on a timer run by RefreshController.
 */
public class StandardAd extends BaseBannerAd {
    @NonNull
    private final Activity activity;
    @NonNull
    private final ViewGroup container;
    @NonNull
    private final RefreshController autoRefresher;

    /**
     * Constructor for creating Standard Ad
     * @param activity {@link Activity} that will be used to show ads
     * @param container {@link ViewGroup} that will be used as a container for ads
     * @param adUnitId id which will be sent to server to obtain correct ad
     */
    public StandardAd(@NonNull Activity activity, @NonNull ViewGroup container,
                      @NonNull String adUnitId) {
        // Defaults to a 320x50 banner and no event callback.
        this(activity, container, adUnitId, BannerSize.BANNER_SIZE_320x50, null);
    }

    /**
     * Constructor for creating Standard Ad
     * @param activity {@link Activity} that will be used to show ads
     * @param container {@link ViewGroup} that will be used as a container for ads
     * @param adUnitId id which will be sent to server to obtain correct ad
     * @param eventCallback callback which will be used to send event results
     */
    public StandardAd(@NonNull Activity activity, @NonNull ViewGroup container,
                      @NonNull String adUnitId, @Nullable AdEventCallback eventCallback) {
        this(activity, container, adUnitId, BannerSize.BANNER_SIZE_320x50, eventCallback);
    }

    /**
     * Constructor for creating Standard Ad
     * @param activity {@link Activity} that will be used to show ads
     * @param container {@link ViewGroup} that will be used as a container for ads
     * @param adUnitId id which will be sent to server to obtain correct ad
     * @param bannerSize {@link BannerSize} that will be used to obtain correct ad
     * @param eventCallback callback which will be used to send event results
     */
    public StandardAd(@NonNull Activity activity, @NonNull ViewGroup container,
                      @NonNull String adUnitId, @NonNull BannerSize bannerSize,
                      @Nullable AdEventCallback eventCallback) {
        super(activity, new BannerConfig(adUnitId, BannerType.STANDARD, bannerSize), eventCallback);
        this.activity = activity;
        this.container = container;
        // Each auto-refresh tick simply starts a new load through loadAd.
        this.autoRefresher = new RefreshController(
                new RefreshController.RefreshCallback() {
                    @Override
                    public void onRefresh() {
                        loadAd();
                    }
                });
    }

    @Override
    @UiThread
    public void onActivityResumed() {
        super.onActivityResumed();
        // On return after a click the interval is set to 0, which getRefreshIntervalMs reads as
        // the 30000 ms default, and a load starts at once.
        if (state == AdState.CLICK) {
            // if click was made and then user return to the app - autorefresh immediately
            autoRefresher.setRefreshIntervalMs(0);
            loadAd();
        }
        // Clears the pause flag; a refresh is posted again only if the ad is also shown and
        // auto-refresh is enabled.
        autoRefresher.onAdResumed();
    }

    @Override
    @UiThread
    public void onActivityPaused() {
        super.onActivityPaused();
        autoRefresher.onAdPaused();
    }

    @Override
    @UiThread
    public void onActivityDestroyed() {
        super.onActivityDestroyed();
        // Destruction only pauses the refresher, which removes any pending refresh task so loadAd
        // is not called afterwards.
        autoRefresher.onAdPaused();
    }

    @Override
    public void showAd() {
        // When the container is not showable, nothing is shown and the refresher is not marked as
        // shown.
        if (ViewUtils.isShowable(container)) {
            autoRefresher.onAdShown();
            super.showAd();
        }
    }

    /**
     * Method for enabling/disabling auto-refresh for this instance of {@link StandardAd}
     * @param enabled pass `true` to enable auto-refresh, `false` to disable
     */
    public void setAutorefreshEnabled(boolean enabled) {
        autoRefresher.setAutoRefreshEnabled(enabled);
        PrivitoLogger.debug("Auto refresh for standard banner set to " + enabled);
    }

    /**
     * Returns is current instance has auto-refresh enabled
     * @return `true` if auto-refresh enabled, `false` otherwise
     */
    public boolean isAutoRefreshEnable() {
        return autoRefresher.isAutoRefreshEnabled();
    }

    @Override
    public void loadMediationSuccess(@NonNull MediationResponse response) {
        // The server interval is in seconds, e.g. 45 becomes 45000 ms; 0 or a negative value falls
        // back to 30000 ms. It is stored before delegating to super.
        autoRefresher.setRefreshIntervalMs(response.getRefreshInterval() * 1000);
        super.loadMediationSuccess(response);
    }

    @Override
    protected void notifyFailed(@NonNull ResponseStatus responseStatus) {
        super.notifyFailed(responseStatus);
        // A failure also counts as shown, so the refresher arms a timer and another load follows
        // after the interval.
        autoRefresher.onAdShown();
    }

    @Override
    @NonNull
    @UiThread
    protected MediationAdapter createAdapter(@NonNull MediationCommand command)
            throws InvalidConfigurationException {
        return createStandardAdapter(command);
    }

    @NonNull
    @UiThread
    protected StandardMediationAdapter createStandardAdapter(@NonNull MediationCommand command)
            throws InvalidConfigurationException {
        StandardAdListener listener = new StandardAdListener(command);
        // Dispatch on command type; each branch casts the command to the subclass matching its
        // type.
        if (command.getType() == AdRequestType.GET_CLIENT_AD) {
            ClientAdRequest request = (ClientAdRequest) command;
            final String adNetworkId = request.getAdNetworkId();
            final AdRequestData requestData = new AdRequestData.Builder()
                    .setUserProfile(UserDataStorage.getInstance().getUserData())
                    .setBannerSize(config.getSize())
                    .setLocation(DeviceInfo.getLastKnownLocation(activity.getApplicationContext()))
                    .setServerParameters(request.getParams())
                    .build();
            // Client-side ads are built by the network config that the registry holds for
            // adNetworkId.
            return MediationAdapterRegistry.getMediationConfig(adNetworkId)
                    .buildStandardAdAdapter(activity, container, requestData, listener,
                            MediationLogger.LOGGER);
        } else if (command.getType() == AdRequestType.SHOW_AD) {
            ShowAdCommand showCommand = (ShowAdCommand) command;
            return new MraidBannerAdapter(activity, container, showCommand.getHtml(), listener);
        } else if (command.getType() == AdRequestType.GET_SERVER_AD) {
            ServerAdRequest serverRequest = (ServerAdRequest) command;
            return new ServerBannerAdapter(activity, container, serverRequest, config, listener);
        } else {
            // Any other command type is rejected rather than given a default adapter.
            throw new InvalidConfigurationException(String.format(
                    "CommandType <%s> for [StandardAd] not supported", command.getType()));
        }
    }

    /**
     * Ties the refresher to adapter events: a load shows the ad, a failure or a show updates the
     * schedule.
     */
    private class StandardAdListener extends BaseBannerAd.NetworkListener {
        StandardAdListener(@NonNull MediationCommand command) {
            super(command);
        }

        @Override
        public void logStartLoad(@NonNull MediationCommand command,
                                 @NonNull NetworkTimeout networkTimeout) {
            super.logStartLoad(command, networkTimeout);
        }

        @Override
        public void logLoaded(@NonNull MediationCommand mediationCommand) {
            super.logLoaded(mediationCommand);
            // showAd is posted to the main handler instead of being called inside this callback.
            BaseBannerAd.mainHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    StandardAd.this.showAd();
                                }
                            });
        }

        @Override
        public void logFailedToLoad(@NonNull MediationCommand mediationCommand,
                                    @NonNull AdapterStatus adapterStatus) {
            super.logFailedToLoad(mediationCommand, adapterStatus);
            // A failed network load arms the refresher as well, so a retry follows after the
            // interval.
            autoRefresher.onAdShown();
        }

        @Override
        public void logShown(@NonNull MediationCommand command, @NonNull List<String> impUrls) {
            super.logShown(command, impUrls);
            // Only changes the schedule if the computed state differs from the current one; a
            // timer already pending is not restarted.
            autoRefresher.updateRefreshSchedule();
        }
    }

    /**
     * Keeps at most one refresh pending. It posts only while auto-refresh is enabled, an ad has
     * been shown and the controller is not paused.
     */
    private static final class RefreshController {
        /**
         * -1 means the server gave no interval; any value of 0 or below reads as 30000 ms.
         */
        private int refreshIntervalMs = -1;
        private boolean autoRefreshEnabled = true;
        private boolean refreshScheduled;
        private boolean adShown;
        private boolean paused;

        @NonNull
        private final Handler handler = new Handler();
        @NonNull
        private final Runnable refreshTask;

        private RefreshController(@NonNull final RefreshCallback callback) {
            this.refreshTask = new Runnable() {
                @Override
                public void run() {
                    // Drops any duplicate post of this task before acting.
                    handler.removeCallbacks(this);
                    // Skips the load if the schedule was cancelled after posting. The flag is
                    // cleared after the callback so a later updateRefreshSchedule can post again.
                    if (refreshScheduled) {
                        callback.onRefresh();
                        refreshScheduled = false;
                    }
                }
            };
        }

        private int getRefreshIntervalMs() {
            // Any stored value of 0 or below yields 30000 ms, e.g. after the click reset in
            // onActivityResumed.
            return refreshIntervalMs > 0 ? refreshIntervalMs : 30000;
        }

        private void setRefreshIntervalMs(int refreshIntervalMs) {
            this.refreshIntervalMs = refreshIntervalMs;
        }

        private void setAutoRefreshEnabled(boolean enabled) {
            this.autoRefreshEnabled = enabled;
            this.updateRefreshSchedule();
        }

        private boolean isAutoRefreshEnabled() {
            return autoRefreshEnabled;
        }

        private void onAdShown() {
            adShown = true;
            updateRefreshSchedule();
        }

        private void onAdResumed() {
            paused = false;
            updateRefreshSchedule();
        }

        private void onAdPaused() {
            paused = true;
            updateRefreshSchedule();
        }

        private void updateRefreshSchedule() {
            boolean queue = autoRefreshEnabled && adShown && !paused && getRefreshIntervalMs() > 0;
            // Acts only on a change of state. A new interval set while a refresh is pending takes
            // effect from the next posting.
            if (queue != refreshScheduled) {
                refreshScheduled = queue;
                if (queue) {
                    // Removing first guarantees a single pending refresh task.
                    handler.removeCallbacks(refreshTask);
                    handler.postDelayed(refreshTask, getRefreshIntervalMs());
                    PrivitoLogger.debug("Auto refresh standard banner is enabled: "
                            + getRefreshIntervalMs() + "ms");
                } else {
                    handler.removeCallbacks(refreshTask);
                    PrivitoLogger.warn("Auto refresh standard banners disabled");
                }
            }
        }

        private interface RefreshCallback {
            void onRefresh();
        }
    }
}
