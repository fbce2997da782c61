/*
 * Wraps one banner request as a Loader.Loadable. load runs the request on a worker thread and
 * stores the mediation response, which callers read afterwards through getResponse. Cancelling
 * only sets a flag, which isLoadCanceled reports back.
 */
package com.privito.sdk.network.response;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.network.BannerRequest;
import com.privito.sdk.network.Loader;

import java.io.IOException;

public class AdLoadable implements Loader.Loadable {

    @NonNull
    private final Context context;
    @NonNull
    private final BannerRequest request;

    /**
     * Volatile because load writes it on a worker thread while other threads read it; it stays
     * null until load returns without throwing.
     */
    @Nullable
    private volatile MediationResponse response;
    private volatile boolean cancelled;

    public AdLoadable(@NonNull Context context, @NonNull BannerConfig config) {
        this(context, new BannerRequest(config.getAdUnitId(), config.getType(), config.getSize()));
    }

    @VisibleForTesting
    AdLoadable(@NonNull Context context, @NonNull BannerRequest request) {
        this.context = context;
        this.request = request;
    }

    @Nullable
    public MediationResponse getResponse() {
        return response;
    }

    @Override
    public void cancelLoad() {
        // Only records the request to cancel; load itself does not read this flag.
        cancelled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return cancelled;
    }

    @Override
    @WorkerThread
    public void load() throws IOException, InterruptedException {
        response = request.request(context);
    }
}
