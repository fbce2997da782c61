/*
 * Watches whether a view passes a visibility test and reports changes to a listener. Construction
 * hooks a pre-draw listener onto the view's root ViewTreeObserver and schedules a first check.
 * Every later frame schedules another, but pending collapses all frames within the 200 ms delay
 * into one check on the handler. The check compares the checker's answer with the previous one and
 * calls the listener only on a change, with the first result always reported. detach unhooks the
 * observer and drops the listener.
 */
package com.privito.sdk.vast.widget.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.view.ViewTreeObserver;

import com.privito.sdk.vast.util.VASTLog;

import java.lang.ref.WeakReference;

public class VisibilityChangeTracker implements ViewTreeObserver.OnPreDrawListener {

    private final ViewVisibilityChecker checker;
    @Nullable
    private VisibilityListener listener;
    @Nullable
    @VisibleForTesting
    WeakReference<ViewTreeObserver> observerRef;
    @NonNull
    private final CheckTask checkTask;
    /**
     * Null until the first check runs, which is what makes the first result count as a change.
     */
    @Nullable
    private Boolean lastVisible;
    @NonNull
    private final Handler handler;
    @NonNull
    private final View view;
    /**
     * True while a check is queued; cleared by the check itself or by detach.
     */
    private boolean pending;

    public VisibilityChangeTracker(@NonNull View view) {
        // A threshold of 100 means the whole view must be on screen.
        this(view, 100);
    }

    public VisibilityChangeTracker(@NonNull View view, int percentThreshold) {
        this(view, new VisibilityThresholdChecker(percentThreshold), new Handler(Looper.getMainLooper()));
    }

    @VisibleForTesting
    VisibilityChangeTracker(@NonNull View view, @NonNull ViewVisibilityChecker checker, @NonNull Handler handler) {
        this.handler = handler;
        this.view = view;
        this.checker = checker;
        this.checkTask = new CheckTask();
        attachToView(view);
    }

    /**
     * Prefers the activity's decor view; otherwise uses the content view under the view's root,
     * falling back to the root itself.
     */
    @Nullable
    private static View findRootView(@NonNull View view) {
        final Context context = view.getContext();
        if (context instanceof Activity) {
            return ((Activity) context).getWindow().getDecorView();
        } else {
            View rootView = view.getRootView();
            if (rootView == null) {
                return null;
            } else {
                View contentView = rootView.findViewById(android.R.id.content);
                return null != contentView ? contentView : rootView;
            }
        }
    }

    private void scheduleCheck() {
        if (pending) {
            return;
        }
        pending = true;
        handler.postDelayed(checkTask, 200L);
    }

    private void attachToView(@NonNull View view) {
        String errorLog;
        View rootView = findRootView(view);
        if (null == rootView) {
            errorLog = "Can't add OnPreDrawListener for a view without root";
        } else {
            ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
            ViewTreeObserver observer = observerRef == null ? null : observerRef.get();
            // Comparing with the stored observer avoids adding the listener twice to the same
            // observer, so a repeat attach only schedules a check.
            if (viewTreeObserver.isAlive() || observer != null) {
                if (!viewTreeObserver.equals(observer)) {
                    viewTreeObserver.addOnPreDrawListener(this);
                    observerRef = new WeakReference<>(viewTreeObserver);
                }
                scheduleCheck();
                return;
            }
            errorLog = "Can't add OnPreDrawListener for a view without alive ViewTreeObserver";
        }
        VASTLog.e(errorLog);
    }

    public void detach() {
        if (observerRef != null) {
            ViewTreeObserver viewTreeObserver = observerRef.get();
            if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnPreDrawListener(this);
            }
            observerRef.clear();
        }
        pending = false;
        handler.removeMessages(0);
        listener = null;
    }

    public void setListener(@Nullable VisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onPreDraw() {
        scheduleCheck();
        // Returning true lets the frame draw; the check runs later on the handler instead of here.
        return true;
    }

    @VisibleForTesting
    class CheckTask implements Runnable {

        @Override
        public void run() {
            pending = false;
            boolean visible = checker.isVisible(view);
            // For example, results visible, visible, hidden notify twice: true on the first check
            // and false on the third.
            boolean visibilityChanged = lastVisible == null || lastVisible != visible;
            if (visibilityChanged) {
                lastVisible = visible;
                if (listener != null) {
                    listener.onVisibilityChanged(view, lastVisible);
                }
            }
        }
    }

    public interface VisibilityListener {

        void onVisibilityChanged(@NonNull View view, boolean visible);
    }
}
