package com.privito.sdk.mediation;

/**
 * How long an ad network may take to load before the next network of the chain is tried.
 */
public enum NetworkTimeout {
    STANDARD(10_000),
    VIDEO(30_000);

    public final int delayMillis;

    NetworkTimeout(int delayMillis) {
        this.delayMillis = delayMillis;
    }
}
