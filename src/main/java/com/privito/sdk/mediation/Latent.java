package com.privito.sdk.mediation;

import android.support.annotation.Nullable;

/**
 * An adapter that measured how long its ad took to load.
 */
public interface Latent {
    @Nullable
    Latency getLatency();
}
