/*
 * Tracks whether one view is visible by hooking the pre-draw pass of the ViewTreeObserver of the
 * view's topmost ancestor. Each pre-draw posts at most one delayed check to a main-looper handler,
 * and the `scheduled` flag folds many frames into that one post. When the check runs, it asks the
 * VisibilityChecker with the given options and calls the listener's visible or invisible callback.
 * The view and the observer are held only weakly, and a check that finds the view collected
 * destroys the tracker. stop and resume detach and reattach the hook, and destroy also drops both
 * references.
 */
package com.privito.sdk.mediation;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Printer;
import android.view.View;
import android.view.ViewTreeObserver;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.utils.ViewUtils;

import java.lang.ref.WeakReference;

public class ViewVisibilityTracker implements ViewTreeObserver.OnPreDrawListener {

    @Nullable
    private Listener listener;

    @NonNull
    private final Runnable checkRunnable;
    @NonNull
    private final Handler handler;

    @NonNull
    private final WeakReference<View> viewRef;
    @NonNull
    private final WeakReference<ViewTreeObserver> observerRef;

    /**
     * True from the moment a check is posted until it starts running or is cancelled by stop;
     * onPreDraw fires every frame, and this keeps those frames from queuing duplicate posts.
     */
    private boolean scheduled;

    public interface Listener {
        void onViewVisible(@NonNull View view);

        void onViewInvisible(@NonNull View view);
    }

    @Nullable
    public static ViewVisibilityTracker from(@NonNull View view, @NonNull VisibilityOptions options, @NonNull VisibilityChecker visibilityChecker) {
        final View rootView = ViewUtils.getTopmostView(view);
        if (rootView == null) {
            return null;
        }
        final ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            return new ViewVisibilityTracker(view, visibilityChecker, options, viewTreeObserver);
        }
        return null;
    }

    private ViewVisibilityTracker(@NonNull View view, @NonNull VisibilityChecker visibilityChecker, @NonNull VisibilityOptions options, @NonNull ViewTreeObserver observer) {
        // A main-looper handler makes every check run on the UI thread, where the view can be
        // read.
        this(view, visibilityChecker, options, observer, new Handler(Looper.getMainLooper()));
    }

    private ViewVisibilityTracker(@NonNull View view, @NonNull VisibilityChecker visibilityChecker, @NonNull VisibilityOptions options, @NonNull ViewTreeObserver observer, @NonNull Handler checkHandler) {
        handler = checkHandler;
        observerRef = new WeakReference<>(observer);
        viewRef = new WeakReference<>(view);
        checkRunnable = new Runnable() {
            @Override
            public void run() {
                // Clearing the flag first lets the next pre-draw post a fresh check, even while
                // this one is still reporting.
                scheduled = false;
                View view = viewRef.get();
                if (view != null) {
                    // With no listener set, the result is dropped and the checker is not called at
                    // all.
                    if (listener != null) {
                        if (visibilityChecker.isVisible(view, options)) {
                            listener.onViewVisible(view);
                        } else {
                            listener.onViewInvisible(view);
                        }
                    }
                } else {
                    // The view has been collected, so destroy removes the pre-draw hook and no
                    // further checks get scheduled.
                    destroy();
                }
            }
        };
        // The first check is posted right away, so a result arrives even if the view never
        // redraws.
        observer.addOnPreDrawListener(this);
        scheduleCheck();
    }

    /**
     * The constructor has already posted a check 100 ms ahead; a listener set after that check
     * runs misses its result.
     */
    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void stop() {
        handler.removeCallbacks(checkRunnable);
        // The removed check no longer runs to clear the flag, so resume() can schedule again.
        scheduled = false;
        ViewTreeObserver observer = observerRef.get();
        // Removing a listener from an observer that is no longer alive would throw, so a dead
        // observer is left alone.
        if (observer != null && observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        }
    }

    /**
     * Does nothing after destroy, because the observer reference has been cleared.
     */
    public void resume() {
        ViewTreeObserver observer = observerRef.get();
        if (observer != null && observer.isAlive()) {
            observer.addOnPreDrawListener(this);
            scheduleCheck();
        }
    }

    /**
     * After this, getView returns null and resume becomes a no-op.
     */
    public void destroy() {
        stop();
        observerRef.clear();
        viewRef.clear();
    }

    @Nullable
    public View getView() {
        return viewRef.get();
    }

    @Override
    public boolean onPreDraw() {
        scheduleCheck();
        // Returning true lets the frame draw; the visibility check only runs later.
        return true;
    }

    private void scheduleCheck() {
        // For example, frames at 0, 16 and 32 ms after a check is posted all hit this early
        // return, and one check runs about 100 ms after the post.
        if (scheduled) {
            return;
        }
        scheduled = true;
        handler.postDelayed(checkRunnable, 100L);
    }

    public void dump(@NonNull Printer printer, @NonNull String prefix) {
        printer.println(prefix + "ViewVisibilityTracker(scheduled:" + scheduled + ") {" + Integer.toHexString(System.identityHashCode(this)) + "}");

        printer.println(prefix + "  trackedView:");
        View view = viewRef.get();
        if (view instanceof NativeAdView) {
            ((NativeAdView) view).dump(printer, prefix + "    ");
        } else {
            printer.println(prefix + "    " + view);
        }
    }
}
