/*
 * Turns visibility events from a ViewVisibilityTracker into an impression callback once the view
 * has stayed visible long enough. onViewVisible records a start time and posts impressionCheck on
 * the main-thread handler. The check reposts itself while the time is too short, reports to the
 * listener once it is long enough, and tears everything down if the tracked view is gone.
 * onViewInvisible and destroy() remove the pending check and reset the start time.
 */
package com.privito.sdk.mediation;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Printer;
import android.view.View;

import com.privito.sdk.banner.NativeAdView;

/**
 * Reports an impression once a view has stayed visible for minTimeViewedMillis, polling every
 * DELAY_MILLIS while it is visible.
 */
public class ViewImpressionTracker implements ViewVisibilityTracker.Listener {

    private static final int DELAY_MILLIS = 250;

    public interface Listener {

        void recordImpression(@NonNull View view);
    }

    @NonNull
    private final Runnable impressionCheck;
    @NonNull
    private final Handler handler;
    @NonNull
    private final ViewVisibilityTracker visibilityTracker;

    private long startTimeMillis;
    @Nullable
    private View pollingView;

    @Nullable
    public static ViewImpressionTracker from(@NonNull final View view, @NonNull final Listener listener,
                    @NonNull final ImpressionOptions impressionOptions, @NonNull final VisibilityChecker checker) {
        // Returns null when no visibility tracker can be made for the view, so callers must check
        // the result.
        ViewVisibilityTracker visibilityTracker = ViewVisibilityTracker.from(view, impressionOptions, checker);
        if (visibilityTracker == null) {
            return null;
        }
        return new ViewImpressionTracker(listener, impressionOptions, visibilityTracker, new Handler(Looper.getMainLooper()));
    }

    private ViewImpressionTracker(@NonNull final Listener listener, @NonNull final ImpressionOptions options,
                          @NonNull final ViewVisibilityTracker tracker, @NonNull final Handler handler) {
        this.visibilityTracker = tracker;
        this.handler = handler;

        this.impressionCheck = new Runnable() {
            @Override
            public void run() {
                // A null view from the tracker ends polling through destroy().
                final View view = tracker.getView();
                if (view == null) {
                    destroy();
                    return;
                }

                // For example, with minTimeViewedMillis 1000 and visibility starting at 0, the
                // checks near 250, 500 and 750 ms repost themselves, and the one near 1000 ms
                // records the impression.
                if (isViewedLongEnough()) {
                    // Resetting before the callback clears pollingView, so a later onViewVisible
                    // starts a new timing instead of being ignored.
                    resetPolling();
                    listener.recordImpression(view);
                } else {
                    handler.postDelayed(ViewImpressionTracker.this.impressionCheck, DELAY_MILLIS);
                }
            }

            private boolean isViewedLongEnough() {
                return SystemClock.uptimeMillis() - startTimeMillis >= options.minTimeViewedMillis;
            }
        };

        // The listener is registered last, so visibility events can only arrive once
        // impressionCheck exists.
        tracker.setListener(this);
    }

    public void destroy() {
        visibilityTracker.destroy();
        resetPolling();
    }

    @Override
    public void onViewVisible(@NonNull final View view) {
        // Repeated visible events for the view already being timed are ignored, so its start time
        // is not pushed back.
        if (view.equals(pollingView)) {
            return;
        }

        pollingView = view;
        startTimeMillis = SystemClock.uptimeMillis();
        handler.postDelayed(impressionCheck, DELAY_MILLIS);
    }

    @Override
    public void onViewInvisible(@NonNull final View view) {
        // Hiding the view resets the timer, so the minimum visible time must then be met again in
        // one stretch.
        resetPolling();
    }

    private void resetPolling() {
        handler.removeCallbacks(impressionCheck);
        pollingView = null;
        startTimeMillis = 0;
    }

    public void dump(@NonNull final Printer printer, @NonNull final String indent) {
        printer.println(indent + "ViewImpressionTracker(" + toString() + ") {" +
                Integer.toHexString(System.identityHashCode(ViewImpressionTracker.this)) + "}");
        printer.println(indent + "  pollingView:");
        if (pollingView instanceof NativeAdView) {
            ((NativeAdView) pollingView).dump(printer, indent + "    ");
        } else {
            printer.println(indent + "    " + pollingView);
        }
        visibilityTracker.dump(printer, indent + "  ");
    }

    @Override
    @NonNull
    public String toString() {
        // Zero is the value set by resetPolling and is printed as empty.
        return "startTimeMillis:" + (startTimeMillis == 0 ? "empty" : DateUtils.formatElapsedTime(startTimeMillis));
    }

}
