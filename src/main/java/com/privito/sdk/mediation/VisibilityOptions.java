/*
 * Holds two percentage thresholds for visibility checks, with the invisible one capped at the
 * viewable one: 50 and 70 become 50 and 50.
 */
package com.privito.sdk.mediation;

public class VisibilityOptions {

    public final int minViewablePercent;
    public final int maxInvisiblePercent;

    public VisibilityOptions(int requiredViewablePercent) {
        this(requiredViewablePercent, requiredViewablePercent);
    }

    VisibilityOptions(int minViewablePercent, int maxInvisiblePercent) {
        this.minViewablePercent = minViewablePercent;
        this.maxInvisiblePercent = Math.min(maxInvisiblePercent, minViewablePercent);
    }
}
