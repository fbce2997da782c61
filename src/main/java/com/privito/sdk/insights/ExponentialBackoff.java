package com.privito.sdk.insights;

/**
 * The wait after numFailures failures in a row: base after the first, doubling with each further
 * failure.
 */
class ExponentialBackoff {
    private final int numFailures;
    private final long base;

    ExponentialBackoff(int numFailures, long base) {
        this.numFailures = numFailures;
        this.base = base;
    }

    long computeDelay() {
        if (numFailures <= 0) {
            return 0;
        }
        return base << (numFailures - 1);
    }
}
