/*
 * Runs the inherited visibility check by polling on the main thread's handler. Adding a view
 * schedules a check. Each run clears the flag, checks, and schedules again only while views remain
 * tracked, so polling stops by itself once the set is empty. The scheduled flag keeps at most one
 * check pending.
 */
package com.privito.sdk.mediation;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * Checks the tracked views every 100 ms while any is tracked; for views outside an activity,
 * where no pre-draw events can be had.
 */
public class ScheduledVisibilityTracker extends VisibilityTracker {

    private static final long PERIOD_MILLIS = 100;

    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean scheduled;

    @NonNull
    private final Runnable check = new VisibilityCheckRunnable() {
        @Override
        public void run() {
            // The flag is cleared before the check so that the schedule() after it can post the
            // next run.
            scheduled = false;
            super.run();
            schedule();
        }
    };

    ScheduledVisibilityTracker() {
    }

    @Override
    protected void onViewAdded(@NonNull View view) {
        schedule();
    }

    @Override
    public void clear() {
        // A pending check is dropped, so none runs after clear.
        handler.removeCallbacks(check);
        scheduled = false;
        super.clear();
    }

    private void schedule() {
        if (!scheduled && !trackedViews.isEmpty()) {
            scheduled = true;
            handler.postDelayed(check, PERIOD_MILLIS);
        }
    }
}
