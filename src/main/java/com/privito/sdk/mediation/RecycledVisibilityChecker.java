package com.privito.sdk.mediation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * If the anchor view is null or has no parent, the view is not visible.
 */
public class RecycledVisibilityChecker extends StandaloneVisibilityChecker {

    @Nullable
    final View anchorView;

    public RecycledVisibilityChecker(@Nullable final View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * A null or detached anchor makes the view invisible even if the view itself would pass the
     * standard checks.
     */
    @Override
    public boolean isVisible(@Nullable View view, @NonNull VisibilityOptions options) {
        return anchorView != null && anchorView.getParent() != null && super.isVisible(view, options);
    }
}
