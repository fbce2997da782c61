package com.privito.sdk.device;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The advertising id and the limit-ad-tracking flag from Google Play services, asked once per
 * instance. Where Play services are absent or fail, the id is null and tracking is not limited.
 * Call it off the main thread.
 */
public class AdvertisingIdInfoRetriever {

    @NonNull
    private final Context context;
    @Nullable
    private AdvertisingIdClient.Info info;
    private boolean fetched;

    public AdvertisingIdInfoRetriever(@NonNull Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Nullable
    @WorkerThread
    public String getAdvertisingId() {
        final AdvertisingIdClient.Info info = getInfo();
        return info == null ? null : info.getId();
    }

    @WorkerThread
    public boolean isLimitAdTrackingEnabled() {
        final AdvertisingIdClient.Info info = getInfo();
        return info != null && info.isLimitAdTrackingEnabled();
    }

    @Nullable
    private synchronized AdvertisingIdClient.Info getInfo() {
        if (!fetched) {
            fetched = true;
            try {
                info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (Exception | LinkageError e) {
                info = null;
            }
        }
        return info;
    }
}
