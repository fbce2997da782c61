package com.privito.sdk.vast.widget.tracking;

import android.support.annotation.Nullable;
import android.view.View;

/**
 * Decides whether a view counts as visible for VisibilityTracker2.
 */
public interface VisibilityChecker2 {

    boolean isVisible(@Nullable View view);
}
