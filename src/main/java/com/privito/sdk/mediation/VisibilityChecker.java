package com.privito.sdk.mediation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Decides whether a view is shown enough by the given options.
 */
public interface VisibilityChecker {
    boolean isVisible(@Nullable View view, @NonNull VisibilityOptions options);
}
