package com.privito.sdk.banner;

/**
 * Where an ad is in its life: nothing loaded, loading, loaded, shown, clicked.
 */
public enum AdState {
    INITIAL,
    LOADING,
    LOADED,
    IMPRESSION,
    CLICK;

    /**
     * An ad is held and can be shown.
     */
    public boolean isReady() {
        return this == LOADED || this == IMPRESSION || this == CLICK;
    }
}
