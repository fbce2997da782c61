package com.privito.sdk.utils;

import android.content.Context;
import android.support.annotation.NonNull;

public final class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * Number of loader threads for a pool of the given size: one per processor, at least one and
     * never more than the pool needs.
     */
    public static int getThreadCount(@NonNull Context context, int poolSize) {
        final int cores = Runtime.getRuntime().availableProcessors();
        return Math.max(1, Math.min(poolSize, cores));
    }
}
