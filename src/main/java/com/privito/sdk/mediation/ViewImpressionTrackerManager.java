/*
 * Keeps one ViewImpressionTracker per view in a map. Adding a view again destroys its previous
 * tracker before creating a new one, and clear() destroys every tracker and empties the map.
 */
package com.privito.sdk.mediation;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.Printer;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class ViewImpressionTrackerManager {

    /**
     * Holds each view strongly until clear() empties the map.
     */
    @VisibleForTesting
    @NonNull
    final Map<View, ViewImpressionTracker> trackers;

    public ViewImpressionTrackerManager() {
        trackers = new HashMap<>();
    }

    public boolean add(@NonNull final View view, @NonNull final ViewImpressionTracker.Listener listener,
                    @NonNull final ImpressionOptions impressionOptions, @NonNull VisibilityChecker checker) {
        // The previous tracker is destroyed before the new one is created, so its polling and
        // visibility tracking have stopped by then.
        final ViewImpressionTracker oldTracker = trackers.get(view);
        if (oldTracker != null) {
            oldTracker.destroy();
        }

        final ViewImpressionTracker newTracker = ViewImpressionTracker.from(view, listener, impressionOptions, checker);
        // Returns false when ViewImpressionTracker.from returned null, in which case no new
        // tracker is stored.
        if (newTracker != null) {
            trackers.put(view, newTracker);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Destroys each tracker before emptying the map, so no handler keeps polling for a dropped
     * entry.
     */
    public void clear() {
        for (ViewImpressionTracker tracker : trackers.values()) {
            tracker.destroy();
        }
        trackers.clear();
    }

    public void dump(@NonNull final Printer printer, @NonNull final String indent) {
        // Each tracker prints one level deeper than indent.
        for (ViewImpressionTracker tracker : trackers.values()) {
            tracker.dump(printer, indent + "  ");
        }
    }
}
