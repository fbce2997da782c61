package com.privito.sdk.network.tls;

import android.support.annotation.Nullable;

/**
 * A response body as a {@link ResponseParser} made it.
 */
public interface ParsedResponse<T> {
    @Nullable
    T getValue();
}
