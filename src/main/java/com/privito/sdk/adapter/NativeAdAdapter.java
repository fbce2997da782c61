package com.privito.sdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Printer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privito.sdk.R;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.listeners.VideoCacheListener;
import com.privito.sdk.listeners.VideoPlaybackListener;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.Dumpable;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.Latency;
import com.privito.sdk.mediation.Latent;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeAdData;
import com.privito.sdk.mediation.NativeAdResourceLoader;
import com.privito.sdk.mediation.NativeAdVastCacheLoader;
import com.privito.sdk.mediation.NativeAdVastLoader;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.PhasedLoadable;
import com.privito.sdk.mediation.ViewImpressionTracker;
import com.privito.sdk.mediation.ViewImpressionTrackerManager;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.vast.EventManager;
import com.privito.sdk.vast.EventSubscriber;
import com.privito.sdk.vast.VastMediaLoadingEventSubscriber;
import com.privito.sdk.vast.domain.CacheStatus;
import com.privito.sdk.vast.domain.VastModel;
import com.privito.sdk.vast.widget.NativeVastView;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for server-provided native ads. Loading runs in phases: resources first through
 * NativeAdResourceLoader, then, if video is allowed, the VAST tag, then optional caching of the
 * video media. Each phase reports to phasedListener, which is this adapter unless an outer
 * listener is given.
 */
public class NativeAdAdapter implements VideoCacheListener, NativeMediationAdapter, NativeAdResourceLoader.Listener,
        PhasedLoadable.Listener, View.OnClickListener, NativeAdVastLoader.Listener, Dumpable, PhasedLoadable, Latent, ViewImpressionTracker.Listener, VideoPlaybackListener {

    private final boolean videoAllowed;
    @NonNull
    private final Context context;
    @NonNull
    private final MediationLogger logger;
    @NonNull
    private final NativeAdData nativeData;
    @NonNull
    private final PhasedLoadable.Listener phasedListener;
    @NonNull
    private final NativeAdResourceLoader resourceLoader;
    @NonNull
    private final ViewImpressionTrackerManager impressionTracker;
    @NonNull
    private final Latency.Builder latencyBuilder;
    @NonNull
    private final MediationListener mediationListener;
    @NonNull
    private final NativeAdVastCacheLoader vastCacheLoader;
    @NonNull
    private final NativeAdVastLoader vastLoader;
    @Nullable
    private NativeAdData.AdData adData;
    @Nullable
    private EventSubscriber eventSubscriber;
    @Nullable
    private NativeMediaView mediaView;
    @Nullable
    private final MediaViewRegistry mediaViewRegistry;
    private boolean destroyed;
    private boolean videoAvailable;
    private boolean videoPending;

    public NativeAdAdapter(
            @NonNull Context context,
            @Nullable NativeAdData nativeAdData,
            boolean isVideoAllowed,
            @Nullable PhasedLoadable.Listener phasedListener,
            @NonNull MediationListener mediationListener,
            @NonNull MediationLogger logger
    ) throws InvalidConfigurationException {
        this(context, nativeAdData, isVideoAllowed, new NativeAdResourceLoader(context),
                new NativeAdVastCacheLoader(context), new Latency.Builder(),
                phasedListener, mediationListener, logger
        );
    }

    @VisibleForTesting
    NativeAdAdapter(
            @NonNull Context context,
            @Nullable NativeAdData nativeAdData,
            boolean isVideoAllowed,
            @NonNull NativeAdResourceLoader resourceLoader,
            @NonNull NativeAdVastCacheLoader vastCacheLoader,
            @NonNull Latency.Builder latencyBuilder,
            @Nullable PhasedLoadable.Listener phasedLoadableListener,
            @NonNull MediationListener mediationListener,
            @NonNull MediationLogger logger
    ) throws InvalidConfigurationException {
        if (nativeAdData == null) {
            throw new InvalidConfigurationException("Received wrong data for server native controller");
        }
        this.videoAllowed = isVideoAllowed;
        this.context = context;
        this.mediationListener = mediationListener;
        this.logger = logger;
        // With no outer listener, the adapter drives its own phases: onResourcesLoaded and
        // onVideoChecked below move it to the next step.
        this.phasedListener = (phasedLoadableListener != null) ? phasedLoadableListener : this;
        this.nativeData = nativeAdData;
        this.resourceLoader = resourceLoader;
        this.latencyBuilder = latencyBuilder;
        this.vastCacheLoader = vastCacheLoader;
        this.vastLoader = new NativeAdVastLoader(context);
        this.impressionTracker = new ViewImpressionTrackerManager();
        // The media view classes need API 14. The registry therefore exists only when video is
        // allowed on API 14 or later, and a null registry turns off the video path in
        // renderAdView.
        if (isVideoAllowed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.mediaViewRegistry = new MediaViewRegistry();
        } else {
            this.mediaViewRegistry = null;
        }
    }

    /**
     * Returns a subscriber only when the media is neither streaming nor already loaded; null means
     * no caching is needed. On success or error, the listener gets a copy of adData carrying the
     * new cache status, such as LOADED with the cached url.
     */
    @Nullable
    private static EventSubscriber createSubscriber(@NonNull final NativeAdData.AdData adData, @Nullable final VideoCacheListener listener) {
        EventSubscriber subscriber = null;
        if (adData.vastTag != null && adData.vastTag.vast != null && adData.vastTag.vast.mediaModel != null) {
            if (adData.vastTag.vast.mediaModel.cacheStatus.status != CacheStatus.Status.STREAMING &&
                    adData.vastTag.vast.mediaModel.cacheStatus.status != CacheStatus.Status.LOADED) {
                VastMediaLoadingEventSubscriber trackingSubscriber = new VastMediaLoadingEventSubscriber(adData.vastTag.vast.mediaModel.mediaUrl);
                trackingSubscriber.setListener(
                        new VastMediaLoadingEventSubscriber.Listener() {
                            @Override
                            public void onLoaded(@NonNull String originUrl, @NonNull String cachedUrl) {
                                if (listener != null) {
                                    listener.onVideoCached(NativeAdData.AdData.updateCacheStatus(adData, new CacheStatus(CacheStatus.Status.LOADED, cachedUrl)));
                                }
                            }

                            @Override
                            public void onError(@NonNull String originUrl, @Nullable String errorMessage) {
                                if (listener != null) {
                                    listener.onVideoCacheFailed(NativeAdData.AdData.updateCacheStatus(adData, new CacheStatus(CacheStatus.Status.ERROR)));
                                }
                            }
                        }
                );
                subscriber = trackingSubscriber;
            }
        }
        return subscriber;
    }

    @RequiresApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static void removeMediaView(@NonNull NativeAdView nativeAdView) {
        // A view from an earlier render may still sit in this NativeAdView under the same id. It
        // is reset and removed so a rebind leaves neither two media views nor a stale playback
        // listener.
        NativeMediaView mediaView = nativeAdView.findViewById(
                R.id.amp_core_media_view
        );
        if (mediaView != null) {
            mediaView.reset();
            mediaView.removeAllViews();
            nativeAdView.removeView(mediaView);
        }
    }

    @Override
    @UiThread
    public void onActivityResumed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (mediaView != null) {
                mediaView.vastView.onResume();
            }
        }
    }

    @Override
    @UiThread
    public void onActivityPaused() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (mediaView != null) {
                mediaView.vastView.onPause();
            }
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
        // This goes through phasedListener rather than this adapter, so an outer coordinator
        // receives the resource phase result.
        loadAdResources(phasedListener);
    }

    @Override
    public void interruptLoadAd() {
        if (destroyed) {
            return;
        }
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    @UiThread
    public void showAd() {
        throw new UnsupportedOperationException();
    }

    @Override
    @UiThread
    public void renderAdView(@NonNull NativeAdView nativeAdView, @NonNull VisibilityChecker visibilityChecker, @NonNull ImpressionOptions impressionOptions) {
        // adData is set only once resources have loaded, so rendering before that logs an error
        // and does nothing.
        if (adData == null) {
            logger.error("[Privito] nativeAd does not available for showing");
            return;
        }
        // The video view is built only when video is allowed, the API level is 14 or later, the
        // VAST model has media and the registry exists. Otherwise mediaView is null and
        // renderAdData gets no media view.
        if (videoAllowed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && adData.vastTag != null && adData.vastTag.vast != null && adData.vastTag.vast.mediaModel != null && mediaViewRegistry != null) {
            removeMediaView(nativeAdView);
            mediaView = new NativeMediaView(nativeAdView.getContext());
            mediaView.setId(R.id.amp_core_media_view);
            if (adData.image != null) {
                // The image goes into the hidden image view as a fallback; NativeMediaView shows
                // it only if the video reports an error.
                mediaView.showImage(adData.image.drawable, this);
            }
            // Registering makes this adapter the playback listener, so video start and completion
            // reach onVideoStarted and onVideoCompleted.
            mediaViewRegistry.register(mediaView, this);
            mediaView.bindVast(adData.vastTag.vast);
        } else {
            mediaView = null;
        }
        nativeAdView.renderAdData(adData, null, mediaView);
        if (!impressionTracker.add(nativeAdView, this, impressionOptions, visibilityChecker)) {
            logger.error("[Privito] nativeAd was unable to track impression");
        }

        // Setup listeners
        setClickListeners(nativeAdView.getClickableViews());
    }

    @Override
    public void invalidateAd() {
        // The flag is set first so callbacks that arrive during or after teardown return early.
        destroyed = true;
        mediaView = null;
        resourceLoader.cancel();
        // eventSubscriber is still null here if no media caching was started.
        EventManager.getInstance().unsubscribe(eventSubscriber);
        clear();
    }

    @Override
    public void clear() {
        impressionTracker.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mediaViewRegistry != null) {
            mediaViewRegistry.clearAll();
        }
    }

    @Override
    public void recordImpression(@NonNull View nativeView) {
        if (destroyed) {
            return;
        }
        // While a video is pending, the impression is reported by onVideoStarted instead of by
        // view visibility. A failed cache clears the flag, so visibility reports it again.
        if (!videoPending) {
            mediationListener.onBannerShow(nativeData.callbacks.impressionUrls);
        }
    }

    private void setClickListeners(@NonNull Collection<View> views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (destroyed) {
            return;
        }
        // Every click is reported and opens the destination; unlike the MRAID adapters, there is
        // no first-click guard.
        mediationListener.onBannerClicked(nativeData.callbacks.clickUrls, nativeData.callbacks.impressionUrls);
        nativeData.openDestinationUrl(context);
    }

    @Override
    public void dump(@NonNull Printer printer, @NonNull String prefix) {
        printer.println(prefix + "PrivitoNativeAdapter (" + toString() + ") {" + Integer.toHexString(System.identityHashCode(this)) + "}");
        impressionTracker.dump(printer, prefix);
    }

    @NonNull
    @Override
    public String toString() {
        return "isDestroyed:" + destroyed + "; isVideoAllowed:" + videoAllowed + ";isVideoAvailable:" + videoAvailable;
    }

    @Nullable
    @Override
    public Latency getLatency() {
        return latencyBuilder.build();
    }

    @Override
    @UiThread
    public void loadAdResources(@NonNull PhasedLoadable.Listener listener) {
        if (destroyed) {
            return;
        }
        // Latency measures the time from here to onAllResourceLoaded or onFailedToLoad.
        mediationListener.onStartLoad(NetworkTimeout.STANDARD);
        latencyBuilder.startCdnMeasure();
        resourceLoader.load(nativeData.adData, this);
    }

    @Override
    public void checkVideoAvailable(@NonNull PhasedLoadable.Listener listener) {
        // A VAST fetch happens only when the tag carries non-empty xml. Otherwise the check ends
        // at once with no video.
        if (adData != null && adData.vastTag != null && !TextUtils.isEmpty(adData.vastTag.xml)) {
            vastLoader.load(adData, this);
        } else {
            listener.onVideoChecked(false, this);
        }
    }

    @Override
    public boolean isVideoAllowed() {
        return videoAllowed;
    }

    @Override
    public void completeLoading() {
        if (destroyed) {
            return;
        }
        mediationListener.onBannerLoaded();
    }

    @Override
    public boolean isVideoAvailable() {
        return videoAvailable;
    }

    @Override
    public void setVideoAvailable(boolean videoAvailable) {
        // A check that ends after teardown changes nothing, so no cache load or subscriber is left.
        if (destroyed) {
            return;
        }
        // Video counts as available only if it is allowed, the check succeeded and the parsed VAST
        // has media. The pending flag then moves the impression to video start.
        if (videoAllowed && videoAvailable && adData != null && adData.vastTag != null && adData.vastTag.vast != null && adData.vastTag.vast.mediaModel != null) {
            this.videoAvailable = true;
            this.videoPending = true;
            this.eventSubscriber = createSubscriber(adData, this);
            // A null subscriber means the media is already streaming or loaded. No cache load is
            // started, but the video stays available and pending.
            if (this.eventSubscriber != null) {
                vastCacheLoader.load(adData.vastTag.vast.mediaModel);
                EventManager.getInstance().subscribe(this.eventSubscriber, VastMediaLoadingEventSubscriber.getEventActions());
            }
        } else {
            this.videoAvailable = false;
        }
    }

    @Override
    public void onAllResourceLoaded(@NonNull NativeAdData.AdData adData) {
        // The loaded copy replaces adData, which renderAdView needs. phasedListener then either
        // starts the video check or reports the ad loaded.
        latencyBuilder.stopCdnMeasure();
        this.adData = adData;
        phasedListener.onResourcesLoaded(this);
    }

    @Override
    public void onFailedToLoad(@NonNull IOException exception) {
        if (destroyed) {
            return;
        }
        latencyBuilder.stopCdnMeasure();
        logger.error("[Privito] failed to load images", exception);
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void onVideoStarted() {
        if (destroyed) {
            return;
        }
        mediationListener.onBannerShow(nativeData.callbacks.impressionUrls);
    }

    @Override
    public void onResourcesLoaded(@NonNull PhasedLoadable loadable) {
        if (destroyed) {
            return;
        }
        // Without video, the ad is complete once its resources are loaded. With video, loading
        // completes only in onVideoChecked.
        if (videoAllowed) {
            checkVideoAvailable(this);
        } else {
            mediationListener.onBannerLoaded();
        }
    }

    @Override
    public void onVideoCompleted() {
        if (destroyed) {
            return;
        }
        mediationListener.onVideoComplete();
    }

    @Override
    public void onVideoChecked(boolean isVideoAvailable, @NonNull PhasedLoadable loadable) {
        // Order matters: availability, the pending flag and the cache subscriber are all set
        // before onBannerLoaded is sent.
        setVideoAvailable(isVideoAvailable);
        completeLoading();
    }

    @Override
    public void onVideoCached(@NonNull NativeAdData.AdData adData) {
        // The updated copy carries the LOADED status and the cached url, so a later render binds
        // the cached media.
        this.adData = adData;
    }

    @Override
    public void onVideoCacheFailed(@NonNull NativeAdData.AdData adData) {
        this.adData = adData;
        // Caching failed. Clearing pending lets the next visibility check record the impression.
        this.videoPending = false;
        this.videoAvailable = false;
    }

    @Override
    public void onVastLoaded(@NonNull NativeAdData.AdData data) {
        adData = data;
        // A VAST that loaded but has no media counts as no video.
        if (adData.vastTag != null && adData.vastTag.vast != null && adData.vastTag.vast.mediaModel != null) {
            phasedListener.onVideoChecked(true, this);
        } else {
            phasedListener.onVideoChecked(false, this);
        }
    }

    @Override
    public void onVastFailedToLoad(@NonNull IOException exception) {
        phasedListener.onVideoChecked(false, this);
    }

    @Override
    public int getUniqueId() {
        return 3;
    }

    /**
     * Container that holds a fallback image and the VAST player, both filling it and centred. The
     * image starts hidden, so the player shows by default.
     */
    @RequiresApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static class NativeMediaView extends RelativeLayout implements NativeVastView.Listener {

        @NonNull
        final ImageView imageView;
        @NonNull
        final NativeVastView vastView;
        @Nullable
        private VideoPlaybackListener listener;

        NativeMediaView(@NonNull Context context) {
            this(context, null);
        }

        NativeMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        NativeMediaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setBackgroundColor(Color.TRANSPARENT);

            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            imageView = new ImageView(context);
            imageView.setLayoutParams(imageParams);
            imageView.setBackgroundColor(Color.TRANSPARENT);
            imageView.setVisibility(GONE);
            addView(imageView);

            RelativeLayout.LayoutParams vastParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            vastParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            vastView = new NativeVastView(context);
            vastView.setLayoutParams(vastParams);
            vastView.setBackgroundColor(Color.TRANSPARENT);
            addView(vastView);
        }

        void showImage(@Nullable Drawable drawable, @NonNull OnClickListener listener) {
            imageView.setImageDrawable(drawable);
            imageView.setOnClickListener(listener);
        }

        void bindVast(@NonNull VastModel vast) {
            vastView.setVast(vast);
        }

        void setListener(@Nullable VideoPlaybackListener listener) {
            this.listener = listener;
            // The media view listens to vastView itself and forwards start and completion to the
            // given listener.
            this.vastView.setListener(this);
        }

        void reset() {
            // Dropping the listener stops a detached view from forwarding playback events to an
            // old adapter.
            listener = null;
            vastView.clear();
        }

        @Override
        public void onClick() {

        }

        @Override
        public void onError() {
            // This runs through post on the UI thread. With a fallback image, the image replaces
            // the player; without one, the whole media view is hidden.
            post(new Runnable() {
                @Override
                public void run() {
                    if (imageView.getDrawable() != null) {
                        imageView.setVisibility(VISIBLE);
                        vastView.setVisibility(GONE);
                    } else {
                        setVisibility(GONE);
                    }
                }
            });
        }

        @Override
        public void onCompleted() {
            if (listener != null) {
                listener.onVideoCompleted();
            }
        }

        @Override
        public void onStarted() {
            // Showing the whole view again undoes a hide done by an earlier onError.
            setVisibility(VISIBLE);
            imageView.setVisibility(GONE);
            vastView.setVisibility(VISIBLE);
            if (listener != null) {
                listener.onVideoStarted();
            }
        }

    }

    /**
     * Tracks every media view this adapter registered, so clearAll can reset all of them. Views
     * are compared by identity.
     */
    @RequiresApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static class MediaViewRegistry {

        @NonNull
        @VisibleForTesting
        final Map<NativeMediaView, VideoPlaybackListener> viewListeners;

        {
            viewListeners = new HashMap<>();
        }

        public void register(@NonNull NativeMediaView mediaView, @NonNull VideoPlaybackListener listener) {
            mediaView.setListener(listener);
            viewListeners.put(mediaView, listener);
        }

        public void clearAll() {
            for (NativeMediaView mediaView : viewListeners.keySet()) {
                mediaView.reset();
            }
            viewListeners.clear();
        }

    }

}
