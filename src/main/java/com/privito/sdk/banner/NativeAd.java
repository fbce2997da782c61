/*
 * Native ad that renders a loaded mediation adapter into a NativeAdView. Lifecycle callbacks keep
 * a resumed flag and drop the held view on destroy or clear. showAd and the renderAdView overloads
 * check resumed state, view presence, visibility and readiness before asking loadedAdapter to
 * render with impression options and a visibility checker. loadMediationSuccess records whether
 * video is allowed before adapters are built, and adapters are chosen by command type. The nested
 * Builder assembles an ad from an id, a view or view builder, attributes and a callback, and
 * newBuilder seeds one from an existing ad.
 */
package com.privito.sdk.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Printer;
import android.view.View;
import android.view.ViewGroup;

import com.privito.sdk.adapter.NativeAdAdapter;
import com.privito.sdk.adapter.ServerNativeAdapter;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.device.DeviceInfo;
import com.privito.sdk.listeners.AdCallback;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.AdRequestData;
import com.privito.sdk.mediation.Dumpable;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.MediationAdapterRegistry;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.PhasedLoadable;
import com.privito.sdk.mediation.StandaloneVisibilityChecker;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.network.response.MediationResponse;
import com.privito.sdk.user.UserDataStorage;
import com.privito.sdk.utils.PrivitoLogger;

public class NativeAd extends BaseBannerAd {
    /**
     * Set from each mediation response and passed to every adapter built afterwards.
     */
    @VisibleForTesting
    public boolean videoAllowed;
    @NonNull
    private final Context context;
    @Nullable
    private NativeAdView adView;
    /**
     * True between onActivityResumed and onActivityPaused, and showing from the held view is
     * refused while false.
     */
    private boolean resumed;
    @NonNull
    private final StandaloneVisibilityChecker visibilityChecker;
    /**
     * Passed only to the show-ad and server adapters, not to client mediation adapters.
     */
    @Nullable
    private final PhasedLoadable.Listener loadableListener;
    /**
     * Unique id of the last loaded native mediation adapter. It keeps its old value when another
     * kind of adapter loads.
     */
    int mediationUniqueId;

    @Override
    @NonNull
    @UiThread
    protected MediationAdapter createAdapter(@NonNull MediationCommand request) throws InvalidConfigurationException {
        return createNativeAdapter(request);
    }

    public NativeAd(@NonNull final Context context, @NonNull final String adUnitId,
                    @Nullable NativeAdView adView,
                    @Nullable AdEventCallback callback) {
        // Builds without legacy or phased-load listeners.
        this(context, adUnitId, adView, null, null, callback);
    }

    public NativeAd(@NonNull final Context context, @NonNull final String adUnitId,
                    @Nullable NativeAdView adView,
                    @Nullable AdCallback legacyListener, @Nullable PhasedLoadable.Listener loadableListener,
                    @Nullable AdEventCallback callback) {
        super(context, new BannerConfig(adUnitId, BannerType.NATIVE), legacyListener, callback);
        this.context = context;
        this.adView = adView;
        visibilityChecker = new StandaloneVisibilityChecker();
        this.loadableListener = loadableListener;
    }

    @Override
    @UiThread
    public void onActivityResumed() {
        // Set before super on resume and cleared after super on pause, so code run by super during
        // either call sees the activity as resumed.
        resumed = true;
        super.onActivityResumed();
    }

    @Override
    @UiThread
    public void onActivityPaused() {
        super.onActivityPaused();
        resumed = false;
    }

    @Override
    @UiThread
    public void onActivityDestroyed() {
        super.onActivityDestroyed();
        // Without a held view, later showAd and no-argument renderAdView calls only log until a
        // new ad is built.
        adView = null;
    }

    @Override
    @UiThread
    public void clear() {
        super.clear();
        adView = null;
    }

    @Override
    @UiThread
    public void showAd() {
        // All three are required: resumed, a held view, and that view VISIBLE. Readiness is
        // checked next, in renderAdView.
        if (resumed && adView != null && adView.getVisibility() == View.VISIBLE) {
            renderAdView(adView, visibilityChecker);
        } else {
            PrivitoLogger.info("Can't show ad ID: " + config.getAdUnitId() + ". Cause it's not visible.");
            if (!resumed) {
                PrivitoLogger.info("Please check that onActivityResumed() is called before showAd()");
            }
        }
    }

    /**
     * Renders into any given view without resumed or visibility checks. Only readiness and a
     * loaded adapter are required.
     */
    @UiThread
    public void renderAdView(@NonNull NativeAdView adView, @NonNull VisibilityChecker visibilityChecker) {
        if (isReady() && loadedAdapter != null) {
            final ImpressionOptions options = ImpressionOptions.getImpressionOptions();
            loadedAdapter.renderAdView(adView, visibilityChecker, options);
        } else {
            PrivitoLogger.info("Can't show ad ID: " + config.getAdUnitId() + ". Cause it's not ready. State is " + state);
        }
    }

    @UiThread
    public void renderAdView(@NonNull NativeAdView adView) {
        renderAdView(adView, visibilityChecker);
    }

    /**
     * Unlike showAd, this does not require the view to be VISIBLE. It returns the held view
     * whenever resumed, even if the inner render logged that the ad was not ready, so a non-null
     * result does not prove rendering.
     */
    @Nullable
    @UiThread
    public NativeAdView renderAdView() {
        if (resumed && adView != null) {
            renderAdView(adView);
            return adView;
        } else {
            PrivitoLogger.info("Can't show ad ID: " + config.getAdUnitId() + ". Cause it's not visible.");
            if (!resumed) {
                PrivitoLogger.info("Please check that onActivityResumed() is called before showAd()");
            }
        }
        return null;
    }

    @Override
    public void loadMediationSuccess(@NonNull MediationResponse response) {
        videoAllowed = response.isNativeVideoAllowed();
        super.loadMediationSuccess(response);
    }

    /**
     * Copies the ad unit id, held view and callbacks. Legacy and phased-load listeners are not
     * carried over, since Builder.build uses the four-argument constructor.
     */
    @NonNull
    public Builder newBuilder() {
        return new NativeAd.Builder(this);
    }

    @NonNull
    @UiThread
    protected NativeMediationAdapter createNativeAdapter(@NonNull MediationCommand command) throws InvalidConfigurationException {
        // Each adapter gets its own callback bound to its command.
        final AdapterCallback callbackListener = new AdapterCallback(command);
        if (command.getType() == AdRequestType.GET_CLIENT_AD) {
            final ClientAdRequest clientCommand = (ClientAdRequest) command;
            final String adNetworkId = clientCommand.getAdNetworkId();
            final AdRequestData adRequestData = new AdRequestData.Builder()
                    .setUserProfile(UserDataStorage.getInstance().getUserData())
                    .setBannerSize(config.getSize())
                    .setLocation(DeviceInfo.getLastKnownLocation(context.getApplicationContext()))
                    .setServerParameters(clientCommand.getParams())
                    .build();
            return MediationAdapterRegistry.getMediationConfig(adNetworkId)
                    .buildNativeAdAdapter(context, adNetworkId, adRequestData, videoAllowed, callbackListener, MediationLogger.LOGGER);
        } else if (command.getType() == AdRequestType.SHOW_AD) {
            final ShowAdCommand showAdCommand = (ShowAdCommand) command;
            // Server-sent native data is rendered by NativeAdAdapter with the current videoAllowed
            // value.
            return new NativeAdAdapter(context, showAdCommand.getNativeAdData(), videoAllowed, loadableListener, callbackListener, MediationLogger.LOGGER);
        } else if (command.getType() == AdRequestType.GET_SERVER_AD) {
            final ServerAdRequest serverCommand = (ServerAdRequest) command;
            return new ServerNativeAdapter(context, serverCommand, config, videoAllowed, loadableListener, callbackListener, MediationLogger.LOGGER);
        }
        // Any other command type is rejected.
        throw new InvalidConfigurationException(String.format("CommandType <%s> for [NativeAd] not supported", command.getType()));
    }

    /**
     * Prints one header line with toString and the identity hash in hex, then the adapter's own
     * dump indented two more spaces when it is Dumpable.
     */
    void dump(@NonNull final Printer printer, @NonNull final String indent) {
        printer.println(indent + "NativeAd (" + toString() + ") {" + Integer.toHexString(System.identityHashCode(this)) + "}");
        if (loadedAdapter instanceof Dumpable) {
            ((Dumpable)loadedAdapter).dump(printer, indent + "  ");
        }
    }

    @Override
    @NonNull
    public String toString() {
        return "id:" + this.id + ", state:" + this.state;
    }

    private class AdapterCallback extends BaseBannerAd.NetworkListener {
        AdapterCallback(@NonNull MediationCommand command) {
            super(command);
        }

        @Override
        public void logLoaded(@NonNull MediationCommand command) {
            super.logLoaded(command);
            // Checked after super.logLoaded, so any change super makes to loadedAdapter is seen
            // here.
            if (loadedAdapter instanceof NativeMediationAdapter) {
                mediationUniqueId = ((NativeMediationAdapter) loadedAdapter).getUniqueId();
            }
        }
    }

    /**
     * Returns the same view instance on every call and ignores context and parent, so one builder
     * reuses one view.
     */
    private static class FixedAdViewBuilder implements NativeAdView.Builder {
        @NonNull
        private final NativeAdView adView;

        FixedAdViewBuilder(@NonNull NativeAdView adView) {
            this.adView = adView;
        }

        @Override
        @NonNull
        public NativeAdView createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
            return adView;
        }
    }

    /**
     * The view comes either from a view builder or from a held view, and the view builder wins in
     * build.
     */
    @SuppressWarnings("unused")
    public static class Builder {
        @Nullable
        private String adUnitId;
        @Nullable
        private NativeAdView adView;
        @Nullable
        private NativeAdView.Builder adViewBuilder;
        @Nullable
        @VisibleForTesting
        NativeAdView.Attributes attributes;
        @Nullable
        private AdEventCallback callback;

        public Builder() {
        }

        /**
         * The old ad's view is kept in adView, which build uses only if no view builder is set
         * afterwards.
         */
        public Builder(@NonNull NativeAd oldAd) {
            this.adUnitId = oldAd.config.getAdUnitId();
            this.adView = oldAd.adView;
            this.callback = oldAd.callbacks;
        }

        @NonNull
        public NativeAd.Builder setAdUnitId(@NonNull String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        /**
         * Wraps the view in a fixed builder instead of setting adView, so it replaces any view
         * copied from an old ad.
         */
        @NonNull
        public NativeAd.Builder setAdView(@NonNull NativeAdView adView) {
            this.adViewBuilder = new NativeAd.FixedAdViewBuilder(adView);
            return this;
        }

        @NonNull
        public NativeAd.Builder setAdViewBuilder(@NonNull NativeAdView.Builder adViewBuilder) {
            this.adViewBuilder = adViewBuilder;
            return this;
        }

        @NonNull
        public NativeAd.Builder setAdViewBuilder(@NonNull NativeAdView.Builder adViewBuilder,
                                                 @Nullable NativeAdView.Attributes attributes) {
            this.adViewBuilder = adViewBuilder;
            this.attributes = attributes;
            return this;
        }

        /**
         * Null is ignored and keeps earlier attributes, unlike the two-argument setAdViewBuilder,
         * which stores null as given.
         */
        @NonNull
        public NativeAd.Builder setAdViewAttributes(@Nullable NativeAdView.Attributes attributes) {
            if (attributes != null) {
                this.attributes = attributes;
            }
            return this;
        }

        @NonNull
        public NativeAd.Builder setCallback(@Nullable AdEventCallback callback) {
            this.callback = callback;
            return this;
        }

        @NonNull
        public NativeAd build(@NonNull Context context) {
            // A null or empty id throws IllegalArgumentException.
            if (TextUtils.isEmpty(adUnitId)) {
                throw new IllegalArgumentException("adUnitId");
            }
            if (adViewBuilder != null) {
                // Called with no parent. This overwrites adView, so each build with this builder
                // asks the view builder again.
                adView = adViewBuilder.createAdView(context, null);
            }
            if (adView != null && attributes != null) {
                // With setAdView this mutates the caller's own view instance.
                adView.setAttributes(attributes);
            }
            return new NativeAd(context, adUnitId, adView, callback);
        }
    }
}
