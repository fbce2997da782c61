/*
 * Judges a view visible when it is shown, has a parent, and at least a given percent of its area
 * is on screen.
 */
package com.privito.sdk.vast.widget.tracking;

import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.view.View;

public class VisibilityThresholdChecker implements ViewVisibilityChecker {

    /**
     * Shared by all instances and overwritten on each call.
     */
    private static final Rect visibleRect = new Rect();
    private final int percentThreshold;

    VisibilityThresholdChecker(int percentThreshold) {
        this.percentThreshold = percentThreshold;
    }

    @Override
    public boolean isVisible(@Nullable View view) {
        if (view != null
                && view.getVisibility() == View.VISIBLE
                && view.getParent() != null) {
            long viewArea = (long) view.getHeight() * view.getWidth();
            if (viewArea <= 0) {
                return false;
            }
            if (!view.getGlobalVisibleRect(visibleRect)) {
                return false;
            }
            // Compares in long arithmetic with both sides scaled to percent. A 200×100 view with
            // 150×100 visible at threshold 50 gives 1,500,000 ≥ 1,000,000, so it counts as
            // visible.
            long visibleArea = (long) visibleRect.height() * 100 * visibleRect.width();
            return visibleArea >= percentThreshold * viewArea;
        }
        return false;
    }
}
