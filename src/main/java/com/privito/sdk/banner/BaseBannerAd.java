/*
 * Runs one banner's load through a mediation chain sent by the server. loadAd checks AdState and
 * the AdUnitStorage rate limit, a Loader fetches a MediationResponse, and the subclass's
 * createAdapter turns the chain's commands into adapters one at a time. Each adapter reports
 * through a NetworkListener bound to its command. Events from commands that are no longer current
 * are dropped, a failure moves on to the next command, and loads, impressions, clicks and video
 * completions update the state and are reported to CallbackService. App callbacks pass through
 * CallbackDispatcher, and a TimeoutTimer interrupts an adapter that takes too long to load.
 */
package com.privito.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.privito.sdk.CallbackService;
import com.privito.sdk.listeners.AdCallback;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.Latency;
import com.privito.sdk.mediation.Latent;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.network.HandshakeException;
import com.privito.sdk.network.Loader;
import com.privito.sdk.network.response.AdLoadable;
import com.privito.sdk.network.response.MediationResponse;
import com.privito.sdk.utils.PrivitoLogger;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/*package*/ abstract class BaseBannerAd implements Loader.Callback {

    /**
     * A random UUID made for each instance. It is used only to tell banners apart in logs, not to
     * identify the ad unit.
     */
    @NonNull
    public final String id;
    /**
     * The application context of the passed context. Server reports through CallbackService use
     * it.
     */
    @NonNull
    protected final Context appContext;
    @NonNull
    protected final BannerConfig config;

    /**
     * Stays null when the constructor's service check fails. loadAd then returns at once and
     * isReady stays false.
     */
    @Nullable
    /*package*/ AdState state;
    /**
     * Uptime in milliseconds at which the current adapter finished loading. loadFromNetwork clears
     * it, and loadAd checks it against the storage TTL to decide whether a LOADED ad can be
     * reused.
     */
    @Nullable
    @VisibleForTesting
    /*package*/ Long loadedAt;

    /**
     * The adapter whose ad has finished loading; showAd uses it. A newer successful load
     * invalidates it and replaces it.
     */
    @Nullable
    /*package*/ MediationAdapter loadedAdapter;
    /**
     * The adapter for the chain's current command while that command is still loading. It becomes
     * loadedAdapter on success, and the timeout interrupts this adapter, not the loaded one.
     */
    @Nullable
    private MediationAdapter pendingAdapter;

    /**
     * One timer reused for every network attempt: started in logStartLoad and cancelled on load,
     * failure or destroy.
     */
    @NonNull
    private final TimeoutTimer timeout;
    @NonNull
    private final Loader.Loadable loadable;
    /**
     * Looked up by ad unit id and type. It supplies the request rate limit, the TTL check and the
     * handshake key that gates every server report here.
     */
    @NonNull
    private final AdUnitStorage adUnitStorage;

    /**
     * Created lazily by getLoader and released on destroy or clear. A later loadAd creates a new
     * one.
     */
    @Nullable
    private Loader loader;
    /**
     * Cursor into the current mediation chain. Only the listener whose command equals its current
     * command has its events acted on. Setting it to null makes every listener non-current.
     */
    @Nullable
    private MediationChain commands;
    /**
     * Passes each app-facing event on to whichever of the two optional callbacks were given.
     */
    @Nullable
    protected final CallbackDispatcher callbacks;

    /*package*/ BaseBannerAd(@NonNull Context context, @NonNull BannerConfig config,
                             @Nullable AdEventCallback eventCallback) {
        // Same as the full constructor with no AdCallback, so only the event callback is told.
        this(context, config, null, eventCallback);
    }

    /*package*/ BaseBannerAd(@NonNull Context context, @NonNull BannerConfig config,
                             @Nullable AdCallback adCallback, @Nullable AdEventCallback eventCallback) {
        // Takes the storage for this config's ad unit id and type.
        this(context, config, adCallback, eventCallback,
                AdUnitStorage.getInstance(config.getAdUnitId(), config.getType()));
    }

    /**
     * Both other constructors end up here. The storage is a parameter so tests can pass their own.
     */
    @VisibleForTesting
    /*package*/ BaseBannerAd(@NonNull Context context, @NonNull BannerConfig config,
                             @Nullable AdCallback adCallback, @Nullable AdEventCallback eventCallback,
                             @NonNull AdUnitStorage adUnitStorage) {
        this.id = UUID.randomUUID().toString();
        this.appContext = context.getApplicationContext();
        this.config = config;
        this.adUnitStorage = adUnitStorage;
        this.callbacks = new CallbackDispatcher(adCallback, eventCallback);
        this.loadable = new AdLoadable(context, config);
        // TimeoutTimer's handler runs on the thread that built it, so the interrupt is posted to
        // the main thread. pendingAdapter is read when the runnable runs, so nothing happens if a
        // load has already finished and cleared it.
        this.timeout = new TimeoutTimer(new TimeoutTimer.TimeoutCallback() {
            @Override
            public void onTimeout() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingAdapter != null) {
                            pendingAdapter.interruptLoadAd();
                        }
                    }
                });
            }
        });

        // If the service is missing, construction stops here before state is set. The banner keeps
        // a null state and every loadAd call is ignored.
        try {
            CallbackService.checkIfServiceAvailable(context);
        } catch (InvalidConfigurationException e) {
            PrivitoLogger.error(e.getMessage());
            return;
        }

        state = AdState.INITIAL;
        PrivitoLogger.info("Created " + config.getType() + " banner: \n"
                + "with id: " + id + "\n"
                + "with adUnit id: " + config.getAdUnitId() + "\n"
                + "with size: " + config.getSize());
    }

    /**
     * Both the loaded and the pending adapter may hold views or sessions, so each lifecycle event
     * goes to both.
     */
    @CallSuper
    @UiThread
    public void onActivityResumed() {
        if (loadedAdapter != null) {
            loadedAdapter.onActivityResumed();
        }
        if (pendingAdapter != null) {
            pendingAdapter.onActivityResumed();
        }
    }

    @CallSuper
    @UiThread
    public void onActivityPaused() {
        if (loadedAdapter != null) {
            loadedAdapter.onActivityPaused();
        }
        if (pendingAdapter != null) {
            pendingAdapter.onActivityPaused();
        }
    }

    /**
     * Besides forwarding the event, this frees the loader and stops any running timeout so no
     * interrupt fires after destruction.
     */
    @CallSuper
    @UiThread
    public void onActivityDestroyed() {
        if (loadedAdapter != null) {
            loadedAdapter.onActivityDestroyed();
        }
        if (pendingAdapter != null) {
            pendingAdapter.onActivityDestroyed();
        }
        if (loader != null) {
            loader.release();
            loader = null;
        }
        timeout.cancel();
    }

    /**
     * The current AdState decides readiness. A null state means not ready.
     */
    public boolean isReady() {
        return state != null && state.isReady();
    }

    @UiThread
    @RequiresPermission("android.permission.INTERNET")
    public void loadAd() {
        // State is null only after a failed service check in the constructor.
        if (state == null) return;

        PrivitoLogger.info("Loading ad ID: " + config.getAdUnitId());
        PrivitoLogger.info(String.format("Ad state is [%s]", state));

        // INITIAL, IMPRESSION and CLICK start a new request only once the storage rate limit
        // allows it. LOADED reuses the ad while its TTL lasts. LOADING and any other state only
        // log. Example: state LOADED, loadedAt set a few seconds ago and TTL not expired, so
        // onAdLoaded is called right away without a network request.
        switch (state) {
            case INITIAL:
            case IMPRESSION:
            case CLICK:
                if (adUnitStorage.isRequestTimeoutElapsed()) {
                    loadFromNetwork();
                } else {
                    PrivitoLogger.info(String.format(
                            "Too many requests. Next loading after %s seconds",
                            adUnitStorage.getRequestTimeoutRemainingSeconds()));
                    // This failure goes out synchronously. The state stays as it is, because
                    // notifyFailed only resets LOADING.
                    notifyFailed(ResponseStatus.ERROR);
                }
                break;
            case LOADED:
                // A LOADED state with no timestamp cannot be judged fresh, so it is reloaded.
                if (loadedAt == null || adUnitStorage.isTtlExpired(loadedAt)) {
                    loadFromNetwork();
                } else {
                    PrivitoLogger.info("Ad has been loaded already");
                    if (callbacks != null) {
                        // Called directly rather than posted, unlike the listener's onAdLoaded.
                        callbacks.onAdLoaded();
                    }
                }
                break;
            default:
                PrivitoLogger.info(String.format("Ad state is in [%s] state, can't load",
                        state));
        }
    }

    /**
     * Clears both adapters and frees the loader. The state and the adapter fields keep their
     * values.
     */
    @CallSuper
    @UiThread
    public void clear() {
        if (loadedAdapter != null) {
            loadedAdapter.clear();
        }
        if (pendingAdapter != null) {
            pendingAdapter.clear();
        }
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    /**
     * Does nothing beyond logging unless isReady is true. A ready state with no loaded adapter
     * also shows nothing.
     */
    @UiThread
    protected void showAd() {
        if (isReady()) {
            if (loadedAdapter != null) {
                loadedAdapter.showAd();
            }
        } else {
            PrivitoLogger.info("Can't show ad ID: " + config.getAdUnitId() + ". Cause it's not ready. " +
                    "State is " + state);
        }
    }

    /**
     * Every state change goes through here so each one is logged.
     */
    @VisibleForTesting
    /*package*/ void setState(@NonNull AdState state) {
        this.state = state;
        PrivitoLogger.debug("Banner in " + state.name() + " state");
    }

    /**
     * The subclass builds the adapter for one command. If it throws InvalidConfigurationException,
     * the caller reports an ERROR failure.
     */
    @NonNull
    @UiThread
    protected abstract MediationAdapter createAdapter(@NonNull MediationCommand command)
            throws InvalidConfigurationException;

    /**
     * loadedAt is cleared and the state set to LOADING before the request starts. That way a
     * failure callback resets the state to INITIAL and no old timestamp counts as fresh.
     */
    @UiThread
    @VisibleForTesting
    /*package*/ void loadFromNetwork() {
        loadedAt = null;
        setState(AdState.LOADING);
        getLoader().startLoading(this.loadable, this);
    }

    /**
     * Starts a new chain at index 0, which makes listeners from any earlier chain non-current. An
     * empty ad list makes MediationChain throw, which is reported as ERROR.
     */
    @CallSuper
    @UiThread
    protected void loadMediationSuccess(@NonNull MediationResponse mediation) {
        try {
            commands = new MediationChain(mediation.getAds(), 0);
            pendingAdapter = createAdapter(commands.getCommand());
            pendingAdapter.loadAd();
        } catch (InvalidConfigurationException e) {
            PrivitoLogger.error("Exception in mediation response", e);
            notifyFailed(ResponseStatus.ERROR);
        }
    }

    /**
     * Only a LOADING state goes back to INITIAL. A LOADED, shown or clicked ad keeps its state
     * when a later request fails.
     */
    @CallSuper
    @UiThread
    protected void notifyFailed(@NonNull ResponseStatus reason) {
        if (state == AdState.LOADING) {
            setState(AdState.INITIAL);
        }

        if (callbacks != null) {
            callbacks.onAdFailed(reason);
        }
    }

    /**
     * A null response or one whose status is not OK is reported as EMPTY.
     */
    @Override
    @UiThread
    public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
        // The cast holds because the only loadable ever started is this.loadable, an AdLoadable.
        MediationResponse mediation = ((AdLoadable) loadable).getResponse();
        if (mediation != null && mediation.getStatus() == ResponseStatus.OK) {
            loadMediationSuccess(mediation);
        } else {
            notifyFailed(ResponseStatus.EMPTY);
        }
    }

    @Override
    @UiThread
    public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
        // A cancelled load is reported as EMPTY, not ERROR.
        notifyFailed(ResponseStatus.EMPTY);
    }

    @Override
    @UiThread
    public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException e) {
        // Handshake errors are logged by message only. Other I/O errors also log their stack
        // trace.
        if (e instanceof HandshakeException) {
            PrivitoLogger.error(e.getMessage());
        } else {
            PrivitoLogger.error(e.getMessage(), e);
        }
        notifyFailed(ResponseStatus.ERROR);
    }

    @NonNull
    private Loader getLoader() {
        // Made on first use and after release, so loads after clear or destroy still work.
        if (loader == null) {
            loader = new Loader("Privito_Loader_Ad");
        }
        return loader;
    }

    /*package*/ class NetworkListener implements MediationListener {

        /**
         * These flags make each impression and click count once per loaded ad. logLoaded resets
         * them.
         */
        boolean impressionShown;
        boolean clickHandled;

        /**
         * The command this listener belongs to. It is compared with the chain's current command
         * before any event is handled.
         */
        @NonNull
        private final MediationCommand command;
        /**
         * Times the client-side load from start to load or failure. The result goes into the load
         * reports, not the impression report.
         */
        @NonNull
        private final Latency.Builder latencyBuilder;

        NetworkListener(@NonNull MediationCommand command) {
            this.latencyBuilder = new Latency.Builder();
            this.command = command;
        }

        /**
         * The public callbacks are final and filter out stale commands. The log methods after them
         * are the CallSuper hooks subclasses extend.
         */
        @Override
        public final void onStartLoad(@NonNull NetworkTimeout timeout) {
            if (isNotCurrent(command)) return;
            logStartLoad(command, timeout);
        }

        @CallSuper
        /*package*/ void logStartLoad(@NonNull MediationCommand command, @NonNull NetworkTimeout timeout) {
            PrivitoLogger.info(String.format("Ad from [%s] network is start load", command.getAdNetworkId()));
            PrivitoLogger.debug("With token: " + command.getMediationToken());
            latencyBuilder.startClientMeasure();
            // The network supplies its own timeout. If the timer fires first, pendingAdapter is
            // interrupted.
            BaseBannerAd.this.timeout.start(timeout.delayMillis);
        }

        @Override
        public final void onFailedToLoad(@NonNull AdapterStatus status) {
            if (isNotCurrent(command)) return;
            logFailedToLoad(command, status);
        }

        @CallSuper
        /*package*/ void logFailedToLoad(@NonNull MediationCommand command, @NonNull final AdapterStatus status) {
            PrivitoLogger.info(String.format("Ad from [%s] network is failed to load", command.getAdNetworkId()));
            String token = command.getMediationToken();
            PrivitoLogger.debug("With status: " + status + ", with token: " + token);
            latencyBuilder.stopClientMeasure();
            // The timer is stopped before moving on, so an interrupt cannot hit the next network's
            // adapter.
            timeout.cancel();

            // The load goes on while the chain has a next network, so the state stays LOADING.
            if (state == AdState.LOADING && (commands == null || !commands.hasNext())) {
                setState(AdState.INITIAL);
            }
            // Load results go to the server only for client-side ads, and only when both a token
            // and a handshake key exist.
            String handshake = adUnitStorage.getHandshakeKey();
            if (command.getType() == AdRequestType.GET_CLIENT_AD
                    && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(handshake)) {
                CallbackService.postExternalNetwork(appContext, config.getAdUnitId(), config.getType(),
                        handshake, command.getAdNetworkId(), token, status, latencyBuilder.build());
            }

            if (pendingAdapter != null) {
                // The failed adapter is invalidated before the next one replaces it in
                // pendingAdapter.
                pendingAdapter.invalidateAd();
            }

            // Fall through to the next network in the mediation chain, if any
            if (commands != null && commands.hasNext()) {
                // Posted so the next adapter is built after this failure callback returns. A bad
                // next command ends the chain with an ERROR failure.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            commands = commands.next();
                            pendingAdapter = createAdapter(commands.getCommand());
                            pendingAdapter.loadAd();
                        } catch (InvalidConfigurationException e) {
                            PrivitoLogger.error("Exception in mediation response", e);
                            notifyFailed(ResponseStatus.ERROR);
                        }
                    }
                });
            } else if (callbacks != null) {
                // The last failure passes the adapter status on to the app. Example with two
                // commands: the first fails, the state stays LOADING and the second starts; the
                // second fails, hasNext is false, the state goes to INITIAL and onAdFailed gets
                // that status. A status outside these three cases leaves responseStatus null.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ResponseStatus responseStatus = null;
                        switch (status) {
                            case OK:
                                responseStatus = ResponseStatus.OK;
                                break;
                            case EMPTY:
                                responseStatus = ResponseStatus.EMPTY;
                                break;
                            case ERROR:
                                responseStatus = ResponseStatus.ERROR;
                        }
                        callbacks.onAdFailed(responseStatus);
                    }
                });
            }
        }

        @Override
        public final void onBannerLoaded() {
            if (isNotCurrent(command)) return;
            logLoaded(command);
        }

        @CallSuper
        /*package*/ void logLoaded(@NonNull MediationCommand command) {
            PrivitoLogger.info(String.format("Ad from [%s] network is loaded", command.getAdNetworkId()));
            String token = command.getMediationToken();
            PrivitoLogger.debug("With token: " + token);

            latencyBuilder.stopClientMeasure();

            // The older ad is invalidated first, then the pending adapter takes its place, so only
            // one loaded adapter is kept.
            if (loadedAdapter != null) {
                loadedAdapter.invalidateAd();
                loadedAdapter = null;
            }
            loadedAdapter = pendingAdapter;
            pendingAdapter = null;
            timeout.cancel();

            // New ad, so its first impression and click will be reported again.
            impressionShown = false;
            clickHandled = false;

            setState(AdState.LOADED);
            // Set after the LOADED state so loadAd's TTL check applies to this ad.
            loadedAt = SystemClock.uptimeMillis();

            if (callbacks != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onAdLoaded();
                    }
                });
            }

            String handshake = adUnitStorage.getHandshakeKey();
            if (command.getType() == AdRequestType.GET_CLIENT_AD
                    && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(handshake)) {
                CallbackService.postExternalNetwork(appContext, config.getAdUnitId(), config.getType(),
                        handshake, command.getAdNetworkId(), token, AdapterStatus.OK, latencyBuilder.build());
            }
        }

        @Override
        public final void onBannerShow() {
            // Networks that give no impression URLs are treated as giving an empty list.
            onBannerShow(Collections.<String>emptyList());
        }

        @Override
        public final void onBannerShow(@NonNull List<String> impressionUrls) {
            if (isNotCurrent(command)) return;
            logShown(command, impressionUrls);
        }

        @CallSuper
        /*package*/ void logShown(@NonNull MediationCommand command, @NonNull List<String> impressionUrls) {
            // A second show of the same loaded ad is ignored.
            if (impressionShown) return;
            impressionShown = true;

            PrivitoLogger.info(String.format("Ad from [%s] network is shown", command.getAdNetworkId()));
            String token = command.getMediationToken();
            PrivitoLogger.debug("With token: " + token);
            // Starts the storage rate limit, so an immediate loadAd in IMPRESSION state fails
            // until it runs out.
            adUnitStorage.startRequestTimeoutByImpression();
            setState(AdState.IMPRESSION);
            if (callbacks != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onAdOpened();
                    }
                });
            }

            String handshake = adUnitStorage.getHandshakeKey();
            // Unlike load reports, impressions are sent for server ads too. Latency comes from the
            // loaded adapter through buildLatency.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(handshake)) {
                CallbackService.postImpression(appContext, config.getAdUnitId(), config.getType(),
                        handshake, command.getAdNetworkId(), token, impressionUrls, buildLatency());
            }
        }

        @Override
        public final void onBannerClicked() {
            if (isNotCurrent(command)) return;
            logClicked(command, Collections.<String>emptyList(), Collections.<String>emptyList());
        }

        @Override
        public final void onBannerClicked(@NonNull List<String> clickUrls, @NonNull List<String> impressionUrls) {
            if (isNotCurrent(command)) return;
            logClicked(command, clickUrls, impressionUrls);
        }

        @CallSuper
        final void logClicked(@NonNull MediationCommand command,
                              @NonNull List<String> clickUrls, @NonNull List<String> impressionUrls) {
            // Only the first click of a loaded ad is handled.
            if (clickHandled) return;
            clickHandled = true;

            // If a network reports a click without a show, the impression is logged first so the
            // server sees it before the click.
            if (!impressionShown) {
                logShown(command, impressionUrls);
            }

            PrivitoLogger.info(String.format("Ad from [%s] network is clicked", command.getAdNetworkId()));
            String token = command.getMediationToken();
            PrivitoLogger.debug("With token: " + token);
            adUnitStorage.startRequestTimeoutByClick();
            setState(AdState.CLICK);
            // With commands null, isNotCurrent is true for every listener, so events such as close
            // or video completion are dropped until the next mediation response.
            commands = null;

            if (callbacks != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onAdClicked();
                    }
                });
            }

            String handshake = adUnitStorage.getHandshakeKey();
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(handshake)) {
                CallbackService.postClick(appContext, config.getAdUnitId(), config.getType(),
                        handshake, command.getAdNetworkId(), token, clickUrls);
            }
        }

        @Override
        public final void onBannerClose() {
            if (isNotCurrent(command)) return;
            logClosed(command);
        }

        @CallSuper
        final void logClosed(@NonNull MediationCommand command) {
            PrivitoLogger.info(String.format("Ad from [%s] network is closed", command.getAdNetworkId()));
            PrivitoLogger.debug("With token: " + command.getMediationToken());
            // Back to INITIAL, so the next loadAd goes through the rate limit check instead of
            // reusing this ad.
            setState(AdState.INITIAL);
            if (callbacks != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onAdClosed();
                    }
                });
            }
        }

        @Override
        public final void onVideoComplete() {
            if (isNotCurrent(command)) return;
            logVideoCompleted(command);
        }

        @CallSuper
        final void logVideoCompleted(@NonNull MediationCommand command) {
            PrivitoLogger.info(String.format("Ad video from [%s] network is completed", command.getAdNetworkId()));
            String token = command.getMediationToken();
            PrivitoLogger.debug("With token: " + token);

            if (callbacks != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onAdCompleted();
                    }
                });
            }

            String handshake = adUnitStorage.getHandshakeKey();
            // Sent for any command type, as long as a token and a handshake key exist.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(handshake)) {
                CallbackService.postVideoCompleted(appContext, config.getAdUnitId(), config.getType(),
                        handshake, command.getAdNetworkId(), token);
            }
        }

        // Events from a network that is no longer the current one in the chain are ignored
        private boolean isNotCurrent(@NonNull MediationCommand command) {
            // Compared with equals, so a different command object equal to the current one is also
            // treated as current.
            return commands == null || !command.equals(commands.getCommand());
        }

        @Nullable
        private Latency buildLatency() {
            // Uses the loaded adapter's own latency when it implements Latent. Otherwise null is
            // reported.
            return loadedAdapter instanceof Latent
                    ? ((Latent) loadedAdapter).getLatency()
                    : null;
        }
    }

    /**
     * AdCallback receives this banner as the source, while AdEventCallback gets the event alone.
     * Either one may be null.
     */
    private final class CallbackDispatcher implements AdEventCallback {

        @Nullable
        private final AdCallback listener;
        @Nullable
        private final AdEventCallback eventCallback;

        private CallbackDispatcher(@Nullable AdCallback listener, @Nullable AdEventCallback eventCallback) {
            this.listener = listener;
            this.eventCallback = eventCallback;
        }

        @Override
        public void onAdLoaded() {
            if (listener != null) listener.onAdLoaded(BaseBannerAd.this);
            if (eventCallback != null) eventCallback.onAdLoaded();
        }

        @Override
        public void onAdFailed(ResponseStatus responseStatus) {
            if (listener != null) listener.onAdFailed(BaseBannerAd.this, responseStatus);
            if (eventCallback != null) eventCallback.onAdFailed(responseStatus);
        }

        @Override
        public void onAdOpened() {
            if (listener != null) listener.onAdOpened(BaseBannerAd.this);
            if (eventCallback != null) eventCallback.onAdOpened();
        }

        @Override
        public void onAdClicked() {
            if (listener != null) listener.onAdClicked(BaseBannerAd.this);
            if (eventCallback != null) eventCallback.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            if (listener != null) listener.onAdClosed(BaseBannerAd.this);
            if (eventCallback != null) eventCallback.onAdClosed();
        }

        @Override
        public void onAdCompleted() {
            if (listener != null) listener.onAdCompleted(BaseBannerAd.this);
            if (eventCallback != null) eventCallback.onAdCompleted();
        }
    }

    /**
     * Immutable cursor over the mediation commands. Each step makes a new chain, and the
     * constructor rejects an out-of-range index or a null entry with
     * InvalidConfigurationException. Example: three commands at index 2 have no next, since 3 < 3
     * is false, and next() would throw.
     */
    private static final class MediationChain {

        @NonNull
        private final List<MediationCommand> commands;
        @NonNull
        private final MediationCommand current;
        private final int index;

        private MediationChain(@NonNull List<MediationCommand> commands, int index)
                throws InvalidConfigurationException {
            if (index >= commands.size()) {
                throw new InvalidConfigurationException("Command index [" + index + "] out of " +
                        "bounds, total [" + commands.size() + "]");
            } else {
                MediationCommand command = commands.get(index);
                if (command == null) {
                    throw new InvalidConfigurationException("Empty command at [" + index + "], " +
                            "total [" + commands.size() + "]");
                } else {
                    this.commands = commands;
                    this.current = command;
                    this.index = index;
                }
            }
        }

        @NonNull
        private MediationCommand getCommand() {
            return current;
        }

        @NonNull
        private MediationChain next() throws InvalidConfigurationException {
            // The same list is shared, only the index advances.
            return new MediationChain(commands, index + 1);
        }

        private boolean hasNext() {
            return index + 1 < commands.size();
        }
    }

    private static final class TimeoutTimer {

        @NonNull
        private final Handler handler;
        @NonNull
        private final Runnable timeoutTask;

        /**
         * Set when the task fires and cleared by start, so onTimeout runs at most once per start.
         */
        private boolean timedOut;

        private TimeoutTimer(@NonNull final TimeoutCallback callback) {
            // Bound to the looper of the thread that builds the banner. That is why onTimeout
            // posts to mainHandler.
            this.handler = new Handler();
            this.timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // Removing itself drops any other pending copy, so overlapping starts still
                    // fire only once.
                    handler.removeCallbacks(this);
                    if (!TimeoutTimer.this.timedOut) {
                        TimeoutTimer.this.timedOut = true;
                        callback.onTimeout();
                    }
                }
            };
        }

        /**
         * Each start clears timedOut, so a timer that fired for one network can fire again for the
         * next.
         */
        public void start(int timeoutMillis) {
            timedOut = false;
            handler.postDelayed(timeoutTask, timeoutMillis);
        }

        void cancel() {
            // Removes a pending task. It does not reset timedOut; only start does.
            handler.removeCallbacks(timeoutTask);
        }

        private interface TimeoutCallback {
            void onTimeout();
        }
    }

    /**
     * Shared by all banners. App callbacks and chain steps are posted here.
     */
    @NonNull
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

}
