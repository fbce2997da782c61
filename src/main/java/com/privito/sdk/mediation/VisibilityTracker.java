/*
 * Tracks many views, each with its own checker and options, in a map keyed weakly by default so
 * collected views drop out. build picks a subclass, and that subclass decides through onViewAdded
 * when checks run. VisibilityCheckRunnable walks the map, splits the views into visible and
 * invisible lists and passes both to the listener. addView stamps each entry with a running
 * counter, and every 50th add purges entries whose last add is 50 or more adds old.
 */
package com.privito.sdk.mediation;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.Printer;
import android.view.View;

import com.privito.sdk.banner.NativeAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class VisibilityTracker {

    @Nullable
    private Listener listener;

    @NonNull
    final Map<View, TrackedViewEntry> trackedViews;
    @NonNull
    private final ArrayList<View> pendingRemovals;
    /**
     * Counts addView calls and supplies each entry's stamp; destroyCounter only shows up in
     * toString and dump.
     */
    private long accessCounter;
    private long destroyCounter;

    public interface Listener {
        void onVisibilityChanged(@NonNull List<View> visibleViews, @NonNull List<View> invisibleViews);
    }

    VisibilityTracker(){
        this(new WeakHashMap<View, TrackedViewEntry>(10));
    }

    @VisibleForTesting
    VisibilityTracker(@NonNull Map<View, TrackedViewEntry> trackedViewsBackend) {
        trackedViews = trackedViewsBackend;
        pendingRemovals = new ArrayList<>(50);
    }

    @NonNull
    public static VisibilityTracker build(@NonNull Context context) {
        // An Activity context gets the pre-draw variant, and any other context gets the scheduled
        // one.
        return (context instanceof Activity) ? new PreDrawVisibilityTracker() : new ScheduledVisibilityTracker();
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void addView(@NonNull View view, @NonNull VisibilityChecker visibilityChecker, @NonNull VisibilityOptions visibilityOptions) {
        TrackedViewEntry entry = new TrackedViewEntry(accessCounter, visibilityChecker, visibilityOptions);
        // Re-adding a tracked view replaces its entry with a fresh stamp, which keeps it out of
        // the next purge, and does not call onViewAdded again.
        boolean wasTracked = trackedViews.put(view, entry) != null;
        accessCounter++;
        // Example: on the 100th add the counter becomes 100, so entries stamped 0 to 49 that were
        // not re-added are dropped and the last 50 adds stay.
        if (accessCounter % 50 == 0) {
            removeStaleViews(accessCounter - 50);
        }

        if (!wasTracked) {
            onViewAdded(view);
        }
    }

    void removeView(@NonNull View view) {
        // Does not notify the subclass.
        trackedViews.remove(view);
    }

    public void clear() {
        trackedViews.clear();
    }

    public void destroy() {
        // Nulling the listener makes any check that runs later report nothing.
        destroyCounter++;
        clear();
        this.listener = null;
    }

    private void removeStaleViews(long removeOlderThan) {
        for (Map.Entry<View, TrackedViewEntry> entry : trackedViews.entrySet()) {
            TrackedViewEntry trackedViewEntry = entry.getValue();
            if (trackedViewEntry.addedCount < removeOlderThan) {
                pendingRemovals.add(entry.getKey());
            }
        }

        for (View view : pendingRemovals) {
            removeView(view);
        }
        pendingRemovals.clear();
    }

    /**
     * Called only when the view was not already in the map.
     */
    protected abstract void onViewAdded(@NonNull View view);

    @VisibleForTesting
    class VisibilityCheckRunnable implements Runnable {

        @NonNull
        private final ArrayList<View> invisibleViews;

        @NonNull
        private final ArrayList<View> visibleViews;

        VisibilityCheckRunnable() {
            this.invisibleViews = new ArrayList<>();
            this.visibleViews = new ArrayList<>();
        }

        @Override
        public void run() {
            for (Map.Entry<View, TrackedViewEntry> entry : trackedViews.entrySet()) {
                View view = entry.getKey();
                TrackedViewEntry trackedViewEntry = entry.getValue();

                // Each entry's own checker and options decide; the views share nothing.
                boolean isVisible = trackedViewEntry.isViewVisible(view);
                if (isVisible) {
                    visibleViews.add(view);
                } else {
                    invisibleViews.add(view);
                }
            }

            // Both lists are cleared right after the callback, so a listener that keeps them must
            // copy them.
            if (listener != null) {
                listener.onVisibilityChanged(visibleViews, invisibleViews);
            }
            visibleViews.clear();
            invisibleViews.clear();
        }
    }

    @VisibleForTesting
    static class TrackedViewEntry {
        private final long addedCount;

        @NonNull
        private final VisibilityOptions options;

        @NonNull
        private final VisibilityChecker checker;

        private TrackedViewEntry(long addedCount, @NonNull VisibilityChecker checker, @NonNull VisibilityOptions options) {
            this.addedCount = addedCount;
            this.options = options;
            this.checker = checker;
        }

        boolean isViewVisible(@Nullable View targetView) {
            return checker.isVisible(targetView, options);
        }
    }

    @Override
    @NonNull
    public String toString() {
        return "accessCounter:" + accessCounter + ", destroyCounter:" + destroyCounter;
    }

    public void dump(@NonNull Printer printer, @NonNull String prefix) {
        // Prints the counters and identity hash, then each tracked view, letting NativeAdView dump
        // its own details.
        printer.println(prefix + "VisibilityTracker (" + toString()+ ") {" + Integer.toHexString(System.identityHashCode(this)) + "}");
        for (Map.Entry<View, TrackedViewEntry> entry : trackedViews.entrySet()) {
            if (entry.getKey() instanceof NativeAdView) {
                ((NativeAdView) entry.getKey()).dump(printer, prefix + "  ");
            } else {
                printer.println(prefix + "  " + entry.getKey().toString());
            }
        }
    }
}
