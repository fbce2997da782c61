package com.privito.sdk.network;

import android.support.annotation.Nullable;

/**
 * A location; both coordinates are null while unknown.
 */
public class GeoPoint {
    @Nullable
    public Double lat;
    @Nullable
    public Double lon;
}
