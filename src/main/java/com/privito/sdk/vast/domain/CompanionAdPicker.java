/*
 * Compares width-to-height ratios. The screen's ratio is fixed at construction. pick keeps the
 * companion with an image whose ratio is closest, with earlier entries winning ties, and returns
 * null when none has an image.
 */
package com.privito.sdk.vast.domain;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Picks the companion image whose shape is nearest the screen's.
 */
public class CompanionAdPicker {

    private final float screenRatio;

    public CompanionAdPicker(@NonNull Context context) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenRatio = (float) dm.widthPixels / Math.max(1, dm.heightPixels);
    }

    @Nullable
    public Vast.Companion pick(@NonNull List<Vast.Companion> companions) {
        Vast.Companion best = null;
        for (Vast.Companion companion : companions) {
            if (!TextUtils.isEmpty(companion.imageUrl)
                    && (best == null || distance(companion) < distance(best))) {
                best = companion;
            }
        }
        return best;
    }

    private float distance(@NonNull Vast.Companion companion) {
        // Example on a 1080x1920 screen (ratio 0.5625): 300x250 is off by 0.64 and 320x480 by
        // 0.10, so 320x480 wins. A zero height counts as one.
        return Math.abs((float) companion.width / Math.max(1, companion.height) - screenRatio);
    }
}
