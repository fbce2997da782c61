/*
 * Decides whether a view is shown on screen enough, by measuring its visible rectangle on screen
 * against its full size and the thresholds in VisibilityOptions.
 */
package com.privito.sdk.mediation;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Implement {@link VisibilityChecker}. Check visibility of certain view.
 */
public class StandaloneVisibilityChecker implements VisibilityChecker {

    /**
     * One Rect is shared by all instances and overwritten on each call.
     */
    private static final Rect visibleRect = new Rect();

    @Override
    public boolean isVisible(@Nullable final View view, @NonNull final VisibilityOptions options) {
        if (view == null || view.getVisibility() != View.VISIBLE || view.getParent() == null) {
            return false;
        }

        // Computed as a long so that height times width cannot overflow; a view with zero size is
        // never visible.
        final long viewArea = (long) view.getHeight() * view.getWidth();
        if (viewArea <= 0) {
            return false;
        }

        if (!view.getGlobalVisibleRect(visibleRect)) {
            return false;
        }

        // Scaled by 100 so it can be compared with a percentage. For example, a 100x200 view (area
        // 20000) with a visible 100x100 part gives 1000000, which meets minViewablePercent 50
        // because 50 * 20000 = 1000000.
        final long visibleViewArea = (visibleRect.height() * 100L) * visibleRect.width();
        if (visibleViewArea < (options.minViewablePercent * viewArea)) {
            return false;
        }

        if ((viewArea - visibleViewArea) >= (options.maxInvisiblePercent * viewArea)) {
            return false;
        }

        return true;
    }
}
