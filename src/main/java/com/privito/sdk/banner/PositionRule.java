package com.privito.sdk.banner;

/**
 * Says which positions of a list hold ads.
 */
public interface PositionRule {
    boolean isTargetPosition(int position);
}
