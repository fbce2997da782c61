/*
 * Drives visibility checks from the view tree's pre-draw pass. The tracker registers itself as a
 * pre-draw listener on the root observer of tracked views, and on each frame or added view it
 * posts a visibility check on its handler. The visibilityScheduled flag coalesces these requests
 * so that at most one check is pending at a time. ScheduledVisibilityCheck clears the flag when it
 * runs, and clear() clears it while removing the pending check. The observer is held through a
 * weak reference, and the listener is removed from it in destroy().
 */
package com.privito.sdk.mediation;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.Printer;
import android.view.View;
import android.view.ViewTreeObserver;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class PreDrawVisibilityTracker extends VisibilityTracker implements ViewTreeObserver.OnPreDrawListener {

    @NonNull
    private final ScheduledVisibilityCheck visibilityCheck;
    @NonNull
    private final Handler handler;
    @VisibleForTesting
    @Nullable
    WeakReference<ViewTreeObserver> viewTreeObserverRef;

    private boolean visibilityScheduled;
    private int preDrawCounter;

    /**
     * Tracked views are weak keys, so a view that is garbage collected leaves the map. Checks run
     * on the main looper.
     */
    PreDrawVisibilityTracker() {
        this(new WeakHashMap<View, TrackedViewEntry>(10), new Handler(Looper.getMainLooper()));
    }

    @VisibleForTesting
    PreDrawVisibilityTracker(@NonNull final Map<View, TrackedViewEntry> viewEntries, @NonNull Handler handler) {
        super(viewEntries);
        this.handler = handler;
        visibilityCheck = new ScheduledVisibilityCheck();
    }

    @Override
    public void clear() {
        visibilityScheduled = false;
        // Posted runnables carry what 0, so this removes a pending check. Resetting the flag lets
        // the next request post again.
        handler.removeMessages(0);
        super.clear();
    }

    @Override
    public void destroy() {
        if (viewTreeObserverRef != null) {
            ViewTreeObserver viewTreeObserver = viewTreeObserverRef.get();
            // A dead observer accepts no more calls, so removal is tried only on a live one; the
            // reference is cleared either way.
            if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnPreDrawListener(this);
            }
            viewTreeObserverRef.clear();
        }
        super.destroy();
    }

    @Override
    protected void onViewAdded(@NonNull final View view) {
        // A view with no root, as ViewUtils reports it, is not hooked to any observer and gets no
        // check scheduled.
        View rootView = ViewUtils.getRootView(view);
        if (rootView == null) {
            return;
        }

        ViewTreeObserver newViewTreeObserver = rootView.getViewTreeObserver();
        ViewTreeObserver oldViewTreeObserver = viewTreeObserverRef == null ? null : viewTreeObserverRef.get();
        // With a dead new observer and none remembered, there is nothing to listen on, so no check
        // is scheduled.
        if (!newViewTreeObserver.isAlive() && oldViewTreeObserver == null) {
            return;
        }

        // The listener is added only when the root observer changes to a live one, so it is not
        // registered twice on the same observer; with a dead one the remembered observer is kept.
        if (newViewTreeObserver.isAlive() && !newViewTreeObserver.equals(oldViewTreeObserver)) {
            newViewTreeObserver.addOnPreDrawListener(this);
            viewTreeObserverRef = new WeakReference<>(newViewTreeObserver);
        }

        scheduleVisibilityCheck();
    }

    @Override
    public boolean onPreDraw() {
        // This counter is only read by toString() for dumps.
        preDrawCounter++;
        scheduleVisibilityCheck();
        // Returning true lets the frame be drawn; the listener only observes the pass.
        return true;
    }

    private void scheduleVisibilityCheck() {
        // Coalesces requests. For example, at 60 frames per second about six pre-draws fall inside
        // the 100 ms delay, and only the first of them posts a check.
        if (visibilityScheduled) {
            return;
        }

        visibilityScheduled = true;
        handler.postDelayed(visibilityCheck, 100);
    }

    @Override
    public void dump(@NonNull Printer printer, @NonNull final String indent) {
        // Prints the tracker's state, then each tracked view; a NativeAdView prints its own nested
        // dump.
        printer.println(indent + "PreDrawVisibilityTracker (" + toString() + ") {" +
                Integer.toHexString(System.identityHashCode(this)) + "}");

        for (Map.Entry<View, TrackedViewEntry> viewEntry : trackedViews.entrySet()) {
            if (viewEntry.getKey() instanceof NativeAdView) {
                ((NativeAdView) viewEntry.getKey()).dump(printer, indent + "  ");
            } else {
                printer.println(indent + "  " + viewEntry.getKey().toString());
            }
        }
    }

    @Override
    @NonNull
    public String toString() {
        return super.toString() + "preDrawCounter:" + preDrawCounter + ", " +
                "visibilityScheduled:" + visibilityScheduled;
    }

    /**
     * Resets the flag before the inherited check runs, so a request made during or after the check
     * can post the next one.
     */
    private class ScheduledVisibilityCheck extends VisibilityCheckRunnable {

        @Override
        public void run() {
            visibilityScheduled = false;
            super.run();
        }
    }
}
