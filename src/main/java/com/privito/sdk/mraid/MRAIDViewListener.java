package com.privito.sdk.mraid;

/**
 * What an MRAIDView reports about its creative: loaded, expanded, a resize request and close.
 */
public interface MRAIDViewListener {
    void mraidViewLoaded(MRAIDView mraidView);

    void mraidViewExpand(MRAIDView mraidView);

    void mraidViewClose(MRAIDView mraidView);

    /**
     * Sizes and offsets in dips. The view resizes only when this returns true.
     */
    boolean mraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY);
}
