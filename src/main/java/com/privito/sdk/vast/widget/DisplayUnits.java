/*
 * Converts fixed dp sizes to pixels using the display density, truncating toward zero, and derives
 * a size from the screen's shorter side. For example, 48 dp at density 2.0 gives 96 px, and a
 * 1080×1920 screen gives 108 px.
 */
package com.privito.sdk.vast.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Px;
import android.util.DisplayMetrics;

final class DisplayUnits {

    @Px
    static int getButtonSize(@NonNull Context context) {
        return dpToPx(context, 48);
    }

    private static int dpToPx(@NonNull Context context, int dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp);
    }

    @Px
    static int getTenthOfShortSide(@NonNull Context context) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (0.1 * Math.min(dm.widthPixels, dm.heightPixels));
    }

    @Px
    static int getCloseButtonSize(@NonNull Context context) {
        return dpToPx(context, 48);
    }

}
