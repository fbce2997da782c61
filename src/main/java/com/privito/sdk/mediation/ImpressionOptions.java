package com.privito.sdk.mediation;

import android.support.annotation.NonNull;

/**
 * When a shown ad counts as an impression: visible enough for long enough.
 */
public class ImpressionOptions extends VisibilityOptions {

    public final long minTimeViewedMillis;

    public ImpressionOptions(int minViewablePercent, long minTimeViewedMillis) {
        super(minViewablePercent);
        this.minTimeViewedMillis = minTimeViewedMillis;
    }

    /**
     * The standard: half the ad in view for one second.
     */
    @NonNull
    public static ImpressionOptions getImpressionOptions() {
        return new ImpressionOptions(50, 1000);
    }
}
