package com.privito.sdk.vast.widget.tracking;

import android.support.annotation.Nullable;
import android.view.View;

/**
 * Decides whether a view counts as visible for VisibilityChangeTracker.
 */
public interface ViewVisibilityChecker {

    boolean isVisible(@Nullable View view);
}
