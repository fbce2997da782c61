package com.privito.sdk.banner;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Log;
import android.util.Printer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.mediation.StandaloneVisibilityChecker;
import com.privito.sdk.mediation.VisibilityOptions;
import com.privito.sdk.mediation.VisibilityTracker;
import com.privito.sdk.network.AdUnitLoader;
import com.privito.sdk.network.HandshakeException;
import com.privito.sdk.network.Loader;
import com.privito.sdk.utils.PrivitoLogger;

import java.io.IOException;
import java.util.List;
import java.util.WeakHashMap;

/**
 * An ListAdapter which is responsible for showing Native Ads in streams, such as {@link ListView}
 * and {@link GridView}.<br/>
 * Wrap your own {@link BaseAdapter} into it and put the result into list view instead of your
 * adapter.
 */
public class StreamAdAdapter extends PlacedAdapter implements Loader.Callback {
    /**
     * Options and checker are static, so every adapter instance shares them.
     */
    @NonNull
    private static final VisibilityOptions visibilityOptions;
    @NonNull
    private static final StandaloneVisibilityChecker visibilityChecker;

    static {
        visibilityOptions = new VisibilityOptions(1);
        visibilityChecker = new StandaloneVisibilityChecker();
    }

    @NonNull
    private final Context context;
    @NonNull
    private final NativeAdView.Builder viewBuilder;
    @Nullable
    private final NativeAdView.Attributes attributes;
    /**
     * Keys are held weakly, so views the list drops do not stay reachable through this map.
     */
    @NonNull
    private final WeakHashMap<View, Integer> viewPositions;
    @NonNull
    private final StreamAdPlacement placement;
    @Nullable
    private final AdEventCallback eventCallback;
    @NonNull
    private final VisibilityTracker visibilityTracker;
    @Nullable
    private Loader loader;
    @NonNull
    private final BannerConfig bannerConfig;
    @NonNull
    private final Loader.Loadable loadable;
    @NonNull
    private final DataSetObservable dataSetObservable = new DataSetObservable();

    protected StreamAdAdapter(@NonNull Context context, @NonNull BaseAdapter adapter,
                              @NonNull String adUnitId, @NonNull NativeAdView.Builder viewBuilder,
                              @Nullable NativeAdView.Attributes attributes,
                              @Nullable AdEventCallback eventCallback) {
        this(context, adapter, adUnitId, viewBuilder, attributes,
                VisibilityTracker.build(context),
                new StreamAdPlacement(StreamAdSource.getInstance(context, adUnitId), eventCallback),
                eventCallback);
    }

    @VisibleForTesting
    StreamAdAdapter(@NonNull Context context, @NonNull BaseAdapter wrapped,
                    @NonNull String adUnitId, @NonNull NativeAdView.Builder viewBuilder,
                    @Nullable NativeAdView.Attributes attributes,
                    @NonNull VisibilityTracker visibilityTracker,
                    @NonNull final StreamAdPlacement placement,
                    @Nullable AdEventCallback eventCallback) {
        super(wrapped);
        this.context = context;
        this.viewBuilder = viewBuilder;
        this.attributes = attributes;
        this.eventCallback = eventCallback;
        this.visibilityTracker = visibilityTracker;
        this.placement = placement;
        this.viewPositions = new WeakHashMap<>();
        this.bannerConfig = new BannerConfig(adUnitId, BannerType.NATIVE);
        this.loadable = new AdUnitLoader(context, this.bannerConfig);
        // Visibility changes feed the placement's visible range, using the positions recorded in
        // onBindView.
        this.visibilityTracker.setListener(new VisibilityTracker.Listener() {
            @Override
            public void onVisibilityChanged(@NonNull List<View> visibleViews,
                                            @NonNull List<View> invisibleViews) {
                updateViewPositions(visibleViews);
            }
        });
        // Placement changes are forwarded to the observers registered through
        // registerPlacedDataSetObserver.
        this.placement.setListener(new StreamAdPlacement.Listener() {
            @Override
            public void onChanged() {
                dataSetObservable.notifyChanged();
            }
        });
        registerObservers();
        PrivitoLogger.info("Created " + bannerConfig.getType() + " adapter: "
                + "\nwith id: " + placement.placementId
                + "\nwith adUnit id: " + this.bannerConfig.getAdUnitId()
                + "\nwith size: " + bannerConfig.getSize());
    }

    /**
     * Clears the root and every descendant, walking children last to first, so a reused view keeps
     * no click handler from the ad it showed before.
     */
    private static void clearClickListeners(@NonNull ViewGroup view) {
        clearClickListener(view);
        for (int i = view.getChildCount() - 1; i >= 0; i--) {
            final View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                clearClickListeners((ViewGroup) child);
            } else if (child != null) {
                clearClickListener(child);
            }
        }
    }

    private static void clearClickListener(@NonNull View view) {
        view.setOnClickListener(null);
        view.setClickable(false);
    }

    /**
     * Call this method when your activity is paused to notify {@code Stream ad} instance.
     */
    @UiThread
    public void onActivityPaused() {
        placement.onPaused();
    }

    /**
     * Call this method when your activity is resumed to notify {@code Stream ad} instance.
     */
    @UiThread
    public void onActivityResumed() {
        placement.onResumed();
    }

    /**
     * Call this method just before your activity is destroyed to notify {@code Stream ad} instance.
     */
    @UiThread
    public void onActivityDestroyed() {
        // The loader is released and nulled, so a later loadAd gets a fresh one from getLoader.
        if (loader != null) {
            loader.release();
            loader = null;
        }
        visibilityTracker.destroy();
        placement.reset();
    }

    /**
     * A method which triggers ad loading.
     */
    @RequiresPermission("android.permission.INTERNET")
    @UiThread
    public void loadAd() {
        // The loader is created on the first call and reused afterwards.
        getLoader().startLoading(loadable, this);
    }

    @Override
    public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
        // Assumes the loadable passed back is the AdUnitLoader built in the constructor.
        // Positioning and pool settings are applied before ads are requested.
        AdUnitLoader adUnitLoader = (AdUnitLoader) loadable;
        placement.setPositionStrategy(adUnitLoader.getStreamAdPositioning());
        placement.applySettings(adUnitLoader.getInFeedAdPoolSettings());
        placement.requestAds();
    }

    @Override
    public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
        // do nothing
    }

    @Override
    public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException error) {
        // Handshake errors are logged with their message only; other errors also log the stack
        // trace.
        if (error instanceof HandshakeException) {
            PrivitoLogger.error(error.getMessage());
        } else {
            PrivitoLogger.error(error.getMessage(), error);
        }
        if (eventCallback != null) {
            eventCallback.onAdFailed(ResponseStatus.ERROR);
        }
    }

    @NonNull
    private Loader getLoader() {
        if (loader == null) {
            loader = new Loader("Privito_StreamAdAdapter_Loader");
        }
        return loader;
    }

    @Override
    public void registerPlacedDataSetObserver(@NonNull DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public int getAdjustedCount() {
        return placement.getTotalCount();
    }

    @Override
    public void setOriginalCount(int count) {
        placement.setOriginalCount(count);
    }

    @Override
    public int getOriginalPosition(int position) {
        return placement.getOriginalPosition(position);
    }

    @Override
    public boolean isPlacedPosition(int position) {
        return placement.hasAdAt(position);
    }

    @Override
    public int getPlacedViewTypeCount() {
        // Matches getPlacedItemViewType: mediationUniqueId values 1 to 8 map to view types 0 to 7.
        return 8;
    }

    @Nullable
    @Override
    public Object getPlacedItem(int position) {
        return placement.getAdAt(position);
    }

    @Override
    public long getPlacedItemId(int position) {
        final Object item = getPlacedItem(position);
        // The id is the negated identity hash of the ad object, e.g. 12345 gives -12345; 0 when no
        // ad is at the position.
        return item != null ? -System.identityHashCode(item) : 0;
    }

    @Nullable
    @Override
    public View getPlacedView(int position, @Nullable View convertView,
                              @Nullable ViewGroup parent) {
        final NativeAd nativeAd = placement.getAdAt(position);
        if (nativeAd == null) {
            return null;
        }
        NativeAdView view = null;
        // A recycled ad view already showing the same ad is returned as is, without rendering
        // again.
        if (convertView instanceof NativeAdView) {
            view = (NativeAdView) convertView;
            if (nativeAd.id.equals(view.adId)) {
                return view;
            }
        }
        // Attributes are applied only to newly built views; a reused view keeps the ones it was
        // given at creation.
        if (view == null) {
            view = viewBuilder.createAdView(context, parent);
            if (attributes != null) {
                view.setAttributes(attributes);
            }
        } else {
            clearClickListeners(view);
        }
        nativeAd.renderAdView(view);
        // The id is stored after rendering, so the next call for the same ad can return the view
        // unchanged.
        view.adId = nativeAd.id;
        return view;
    }

    @Override
    public void onBindView(@NonNull View view, int position) {
        // Records the latest position for this view and registers the view with the tracker on
        // every bind.
        viewPositions.put(view, position);
        visibilityTracker.addView(view, visibilityChecker, visibilityOptions);
    }

    @Override
    public boolean isViewInstantiated(@Nullable View view) {
        return view instanceof NativeAdView;
    }

    @Override
    public int getPlacedItemViewType(int position) {
        final NativeAd nativeAd = placement.getAdAt(position);
        if (nativeAd != null) {
            return nativeAd.mediationUniqueId - 1;
        }
        return -1;
    }

    private void updateViewPositions(@NonNull List<View> views) {
        // Computes a half-open range. Positions 3, 5 and 4 give (3, 6). With no known view in the
        // list it passes (Integer.MAX_VALUE, 1).
        int min = Integer.MAX_VALUE;
        int max = 0;
        for (View entry : views) {
            Integer position = viewPositions.get(entry);
            if (position == null) {
                continue;
            }
            min = Math.min(position, min);
            max = Math.max(position, max);
        }
        placement.setVisibleRange(min, max + 1);
    }

    /**
     * Writes the tracker and placement state to logcat under the tag "Dump".
     */
    public void dump() {
        dumpState(new LogPrinter(), "  ");
    }

    private void dumpState(@NonNull Printer pw, @NonNull String prefix) {
        pw.println(prefix + this + " @ " + SystemClock.uptimeMillis());
        visibilityTracker.dump(pw, prefix + "  ");
        placement.dump(pw, prefix + "  ");
    }

    private static class LogPrinter implements Printer {
        @Override
        public void println(String x) {
            Log.d("Dump", x);
        }
    }

    /**
     * Helper class that allows to create {@link StreamAdAdapter} instance.
     */
    public static class Builder {
        @Nullable
        private BaseAdapter adapter;
        @Nullable
        private String adUnitId;
        @Nullable
        private NativeAdView.Builder viewBuilder;
        @Nullable
        private NativeAdView.Attributes attributes;
        @Nullable
        private AdEventCallback eventCallback;

        /**
         * Method that sets internal adapter to use while building streaming ad adapter.
         * It's your main adapter, that display your content and it's a required field
         * @param adapter the regular view adapter that will be wrapped into stream ad adapter
         * @return {@link Builder} instance
         */
        @NonNull
        public Builder setAdapter(@Nullable BaseAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        /**
         * Method that set adUnitId to use while calling server for ads
         * @param adUnitId id which will be sent to server to obtain correct ad
         * @return {@link Builder} instance
         */
        @NonNull
        public Builder setAdUnitId(@Nullable String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        /**
         * Sets custom view builder to be used for created view.
         * All views for ad s will be created using this builder.
         * For example: {@link StoryCardNativeAdView#BUILDER}.
         * It is a required field
         * @param viewBuilder the {@link NativeAdView.Builder} to be used to construct a view
         * for ads
         * @return {@link Builder} instance
         */
        @NonNull
        public Builder setViewBuilder(@Nullable NativeAdView.Builder viewBuilder) {
            this.viewBuilder = viewBuilder;
            return this;
        }

        /**
         * Sets custom view builder to be used for creating view for ad.
         * All views for ad s will be created using this builder.
         * For example: {@link StoryCardNativeAdView#BUILDER}.
         * It is a required field
         * @param viewBuilder the {@link NativeAdView.Builder} to be used to construct a view
         * for ads
         * @param attributes the {@link NativeAdView.Attributes} to be applied to a ad view.
         * Can be {@code null}
         * @return {@link Builder} instance
         */
        @NonNull
        public Builder setAdViewBuilder(@NonNull NativeAdView.Builder viewBuilder,
                                        @Nullable NativeAdView.Attributes attributes) {
            this.viewBuilder = viewBuilder;
            this.attributes = attributes;
            return this;
        }

        /**
         * Updates attributes to be applied for ad view.
         * Can be omitted with remembering that the default view does not contain any attributes
         * @param attributes the {@link NativeAdView.Attributes} to be applied to the ad view
         * @return {@link Builder} instance
         */
        @NonNull
        public Builder setAdViewAttributes(@Nullable NativeAdView.Attributes attributes) {
            this.attributes = attributes;
            return this;
        }

        /**
         * Sets custom callback to be used while displaying ads.
         * @param eventCallback can be {@code null} if no custom callback needed
         */
        @NonNull
        public Builder setEventCallback(@Nullable AdEventCallback eventCallback) {
            this.eventCallback = eventCallback;
            return this;
        }

        /**
         * Builds the resultant {@link StreamAdAdapter} instance using the given parameters.
         * Throws an exception if the required arguments are not found.
         * @return fully prepared and ready to work {@link StreamAdAdapter} instance
         */
        @NonNull
        public StreamAdAdapter build(@NonNull Context context) {
            // A null adapter, a null or empty adUnitId, or a null view builder fails here with the
            // field name as the message.
            if (adapter == null) {
                throw new IllegalArgumentException("adapter");
            }
            if (TextUtils.isEmpty(adUnitId)) {
                throw new IllegalArgumentException("adUnitId");
            }
            if (viewBuilder == null) {
                throw new IllegalArgumentException("adViewBuilder");
            }
            return new StreamAdAdapter(context, adapter, adUnitId, viewBuilder, attributes,
                    eventCallback);
        }
    }
}
