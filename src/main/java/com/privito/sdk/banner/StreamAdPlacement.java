/*
 * Decides where native ads sit among list items and keeps that layout in a StreamAdPositions
 * snapshot that is replaced whole. Count, position-rule and visible-range changes, and ads
 * arriving from the StreamAdSource, all go through scheduleUpdate, which coalesces them into one
 * fillPlacement run posted on the handler. That run dequeues ads into target positions of the
 * visible window, removes ads beyond the memory-based limit or the item count, and calls the
 * listener only if the snapshot changed.
 */
package com.privito.sdk.banner;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.SparseArrayCompat;
import android.util.Printer;

import com.privito.sdk.banner.StreamAdPositions.PlacedAd;
import com.privito.sdk.listeners.AdEventCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

class StreamAdPlacement implements StreamAdSource.AdsAvailableListener {

    /**
     * Computed once per process from the VM's maximum heap.
     */
    private static final int MAX_AD_COUNT = calculateMaxAdCount(Runtime.getRuntime().maxMemory());

    @NonNull
    public final String placementId;

    @NonNull
    @VisibleForTesting
    final VisibleRange visibleRange;

    @Nullable
    private Listener listener;

    @Nullable
    private final AdEventCallback eventCallback;

    @NonNull
    private final StreamAdSource adSource;

    @NonNull
    private final Handler handler;

    @NonNull
    private final Runnable refreshRunnable;

    @NonNull
    private final AdFilter adFilter;

    private boolean updating;

    private boolean refreshPending;

    @NonNull
    @VisibleForTesting
    StreamAdPositions state;


    /**
     * Class constructor.
     *
     * @param adSource           source of native ads
     * @param eventCallback      client's event callback for advertisement tracking
     */
    @UiThread
    StreamAdPlacement(@NonNull final StreamAdSource adSource,
                      @Nullable final AdEventCallback eventCallback
    ) {
        this.eventCallback = eventCallback;
        // A random id per instance, used here only in dump output.
        this.placementId = UUID.randomUUID().toString();
        this.adSource = adSource;
        // Handler() binds to the looper of the constructing thread, the UI thread per the
        // annotation, so updates run there.
        this.handler = new Handler();
        this.refreshRunnable = new Runnable() {
            @Override
            public void run() {
                runUpdate();
            }
        };
        // Accepts an ad only while the source still holds it; reset passes this filter to
        // clearAds.
        this.adFilter = new AdFilter() {
            @Override
            public boolean accept(@NonNull final NativeAd ad) {
                return adSource.hasAd(ad);
            }
        };
        this.state = new StreamAdPositions.Builder().build();
        this.visibleRange = new VisibleRange();
    }

    /**
     * One ad per 6 MB of available memory, limited to the range [5, 50]
     */
    @VisibleForTesting
    static int calculateMaxAdCount(final long avaliableBytes) {
        // The long division already truncates: 256 MB gives 42 ads, 20 MB gives 3 raised to 5, 512
        // MB gives 85 cut to 50.
        int maxCount = Math.round(avaliableBytes / (6 * 1024 * 1024));
        if (maxCount < 5) {
            maxCount = 5;
        } else if (maxCount > 50) {
            maxCount = 50;
        }
        return maxCount;
    }

    /**
     * Filter out all native ads, that are in {@code excluded} set,
     * from target collection (original list stay unchanged)
     */
    @NonNull
    @VisibleForTesting
    static List<PlacedAd> excludeAds(@NonNull final Collection<PlacedAd> target,
                                     @NonNull final Collection<NativeAd> excluded) {
        final List<PlacedAd> result = new LinkedList<>();
        for (final PlacedAd placedAd : target) {
            if (!excluded.contains(placedAd.ad)) {
                result.add(placedAd);
            }
        }
        return result;
    }

    /**
     * Select the first items of {@code target} sorted by {@code comparator}, which exceed
     * {@code max} count (original list stay unchanged)
     */
    @NonNull
    @VisibleForTesting
    static Collection<NativeAd> trimAds(@NonNull final List<PlacedAd> target,
                                        @NonNull final Comparator<PlacedAd> comparator,
                                        final int max) {
        final Set<NativeAd> result = new LinkedHashSet<>();
        // A negative max or a list within the limit returns an empty set; otherwise the earliest
        // items by comparator are taken until max remain, so 7 items with max 5 yield the 2
        // oldest.
        if (max >= 0 && target.size() > max) {
            final List<PlacedAd> sorted = new LinkedList<>(target);
            Collections.sort(sorted, comparator);
            do {
                result.add(sorted.remove(0).ad);
            } while (sorted.size() > max);
        }
        return result;
    }

    void setListener(@NonNull final Listener listener) {
        this.listener = listener;
    }

    void setOriginalCount(final int count) {
        // Each setter swaps in a rebuilt snapshot, then schedules a fill instead of filling
        // immediately.
        state = state.toBuilder().setCount(count).build();
        scheduleUpdate();
    }

    void setPositionStrategy(@Nullable final PositionRule rule) {
        state = state.toBuilder().setTargetChecker(rule).build();
        scheduleUpdate();
    }

    void applySettings(@Nullable final CapacityConfig settings) {
        if (settings != null) {
            // Null settings leave the source's current settings untouched.
            adSource.setSettings(settings.lifetime, settings.videoCapacity);
        }
    }

    void setVisibleRange(final int start, final int end) {
        visibleRange.setRange(start, end);
        scheduleUpdate();
    }

    void onPaused() {
        state.pauseAll();
    }

    void onResumed() {
        state.resumeAll();
        state = state.toBuilder().build();
    }

    void reset() {
        // Clearing both flags and removing the posted runnable cancels a scheduled fill; if
        // runUpdate still runs, its updating check makes it return.
        updating = false;
        refreshPending = false;
        handler.removeCallbacks(refreshRunnable);
        adSource.clear();
        // The source is cleared first, so the filter, which asks the source, sees it after
        // clearing.
        state.clearAds(adFilter);
    }

    void requestAds() {
        adSource.loadAd(eventCallback, this);
    }

    int getTotalCount() {
        return state.getTotalCount();
    }

    int getOriginalPosition(final int position) {
        return state.toOriginalPosition(position);
    }

    boolean hasAdAt(final int position) {
        return state.hasPlacedAd(position);
    }

    @Nullable
    NativeAd getAdAt(final int position) {
        return state.getAd(position);
    }

    /**
     * Post an update to the handler, or mark a pending refresh, if an update is already scheduled
     */
    private void scheduleUpdate() {
        if (updating) {
            // Calls made while a run is queued or executing only set one flag, so any number of
            // them cause at most one extra run.
            refreshPending = true;
        } else {
            updating = true;
            handler.post(refreshRunnable);
        }
    }

    /**
     * Run the scheduled update and reschedule it, if a refresh was requested meanwhile
     */
    private void runUpdate() {
        // skip action, if the scheduled update has been cancelled by reset
        if (!updating) {
            return;
        }
        fillPlacement();
        // updating is cleared only after fillPlacement, so changes triggered from the listener
        // during the fill become a pending refresh instead of a second post.
        updating = false;
        if (refreshPending) {
            refreshPending = false;
            scheduleUpdate();
        }
    }

    /**
     * Fill target positions within {@link VisibleRange} by dequeued ads, remove ads exceeding
     * the limits and notify the listener, if the state has been changed
     */
    private void fillPlacement() {
        final int start = visibleRange.start;
        final int end = visibleRange.end;

        int endBoundary = end - 1;
        // Changes accumulate in a copy and become state only if something changed.
        StreamAdPositions positions = state.toBuilder().build();

        boolean stateChanged = false;
        // The first position may not be a target and is tested explicitly; later steps jump
        // through nextTargetPosition, where -1 ends the walk.
        for (int position = start; position <= endBoundary && position != -1; position = positions.nextTargetPosition(position)) {
            if (positions.isTargetPosition(position)) {
                final NativeAd nativeAd = adSource.dequeueAd();
                if (nativeAd == null) {
                    // no ads in storage found; the ads placed so far are kept
                    break;
                }
                positions = positions.toBuilder().putAd(position, nativeAd).build();
                // extend the range end, while it stays within the total item count
                if (endBoundary < state.getTotalCount() - 2) {
                    endBoundary++;
                }
                stateChanged = true;
            }
        }

        Collection<NativeAd> adsToRemove = selectAdsToRemove(positions.getPlacedAds());
        if (!adsToRemove.isEmpty()) {
            StreamAdPositions.Builder stateBuilder = positions.toBuilder();
            for (NativeAd ad : adsToRemove) {
                // The second argument is true when the source no longer holds the ad.
                stateBuilder.removeAd(ad, !adSource.hasAd(ad));
            }
            positions = stateBuilder.build();
            stateChanged = true;
        }

        if (stateChanged) {
            state = positions;
            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    @Override
    public void onAdsAvailable() {
        scheduleUpdate();
    }

    @VisibleForTesting
    @NonNull
    Collection<NativeAd> selectAdsToRemove(@NonNull final SparseArrayCompat<PlacedAd> nativeAdArray) {
        final Set<NativeAd> visibleAds = new LinkedHashSet<>();
        final Set<PlacedAd> savedAds = new LinkedHashSet<>(nativeAdArray.size());
        final Set<NativeAd> expiredAds = new LinkedHashSet<>();
        // Walks from the highest key down: keys past the last item index of the current snapshot
        // are always removed, visible ones are spared from trimming, and the rest are trimmed
        // oldest first to MAX_AD_COUNT minus the visible count.
        for (int i = nativeAdArray.size() - 1; i >= 0; i--) {
            final int key = nativeAdArray.keyAt(i);
            final PlacedAd ad = nativeAdArray.valueAt(i);
            if (key > state.getTotalCount() - 1) {
                expiredAds.add(ad.ad);
            }
            if (visibleRange.start <= key && key < visibleRange.end) {
                visibleAds.add(ad.ad);
            }
            savedAds.add(ad);
        }
        // Example: limit 10 with 3 visible and 9 other placed ads leaves room for 7, so the 2
        // oldest non-visible ads are selected, plus any past the item count.
        final Collection<NativeAd> ads = trimAds(excludeAds(savedAds, visibleAds), new PositionComparator(), MAX_AD_COUNT - visibleAds.size());
        ads.addAll(expiredAds);
        return ads;
    }

    interface Listener {
        void onChanged();
    }

    void dump(@NonNull final Printer printer, @NonNull final String prefix) {
        printer.println(prefix + "StreamAdPlacement (" + placementId + ") {" + Integer.toHexString(System.identityHashCode(this)) + "}");
        visibleRange.dump(printer, prefix + "  ");
        adSource.dump(printer, prefix + "  ");
        state.dump(printer, prefix + "  ");
    }

    @VisibleForTesting
    static class VisibleRange {

        /**
         * Maximal width of the visible range
         */
        private static final int VIEW_RANGE = 100;

        private int start;

        private int end;

        @VisibleForTesting
        void setRange(final int start, final int end) {
            this.start = Math.max(start, 0);
            // start is clamped to 0 and the width to VIEW_RANGE: setRange(-5, 300) stores 0 and
            // 100, and an end below start leaves an empty window.
            this.end = Math.min(end, this.start + VIEW_RANGE);
        }

        void dump(@NonNull final Printer printer, @NonNull final String prefix) {
            printer.println(prefix + "VisibleRange (start:" + start + ", end:" + end + ")");
        }
    }

    interface AdFilter {
        boolean accept(@NonNull final NativeAd ad);
    }

    @VisibleForTesting
    static class PositionComparator implements Comparator {
        @Override
        public int compare(Object lhsObj, Object rhsObj) {
            PlacedAd lhs = (PlacedAd) lhsObj;
            PlacedAd rhs = (PlacedAd) rhsObj;
            return compareByPlacedTime(lhs, rhs);
        }

        public int compareByPlacedTime(final PlacedAd lhs, final PlacedAd rhs) {
            // Orders by placement time, oldest first, so trimAds selects the earliest placed ads.
            if (lhs.placedAtMillis < rhs.placedAtMillis) {
                return -1;
            }
            if (lhs.placedAtMillis > rhs.placedAtMillis) {
                return 1;
            }
            return 0;
        }
    }
}
