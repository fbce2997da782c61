/*
 * Fetches an ad unit's stream positioning and in-feed pool settings on a worker thread, preferring
 * what the ad unit storage already holds. load first reads the stored settings while the handshake
 * is unexpired. If none are stored, or the handshake has expired, it runs the init request on the
 * same thread and then rereads the same storage. Results go into two volatile fields that the
 * getters read after load finishes. cancelLoad only sets a flag for whoever polls isLoadCanceled.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import com.privito.sdk.banner.AdUnitStorage;
import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.CapacityConfig;
import com.privito.sdk.banner.PositionStrategy;

import java.io.IOException;

/**
 * {@link Loader.Loadable} delivering the stream ad positioning and in-feed ad pool settings of an ad unit.
 */
public class AdUnitLoader implements Loader.Loadable {

    @NonNull
    private final Context context;

    @NonNull
    private final AdUnitStorage adUnitStorage;

    @NonNull
    private final InitRequest handshakeRequest;

    /**
     * Written by load on the worker thread and read through the getter from another thread, hence
     * volatile. It is null until load sets it, and load resets it to null when the handshake is
     * expired or do-not-disturb is on.
     */
    @Nullable
    private volatile PositionStrategy streamAdPositioning;

    @Nullable
    private volatile CapacityConfig inFeedAdPoolSettings;

    /**
     * Set by cancelLoad. load never reads it, so it only reports cancellation to callers of
     * isLoadCanceled.
     */
    private volatile boolean canceled;

    public AdUnitLoader(@NonNull final Context context, @NonNull final BannerConfig bannerConfig) {
        this (context,
                AdUnitStorage.getInstance(bannerConfig.getAdUnitId(), bannerConfig.getType()),
                new InitRequest(bannerConfig.getAdUnitId(), bannerConfig.getType()));
    }

    @VisibleForTesting
    AdUnitLoader(@NonNull final Context context,
                 @NonNull final AdUnitStorage adUnitStorage,
                 @NonNull final InitRequest handshakeRequest) {
        this.context = context;
        this.adUnitStorage = adUnitStorage;
        this.handshakeRequest = handshakeRequest;
    }

    @Nullable
    public PositionStrategy getStreamAdPositioning() {
        return streamAdPositioning;
    }

    @Nullable
    public CapacityConfig getInFeedAdPoolSettings() {
        return inFeedAdPoolSettings;
    }

    @Override
    public void cancelLoad() {
        canceled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return canceled;
    }

    @Override
    @WorkerThread
    public void load() throws IOException, InterruptedException {
        // Stored settings of a valid handshake are used without a new request
        if (!adUnitStorage.isHandshakeExpired()) {
            final PositionStrategy positionStrategy = adUnitStorage.getStreamAdPositioning();
            final CapacityConfig poolSettings = adUnitStorage.getInFeedAdPoolSettings();
            // Either setting alone is enough to skip the request. Only when both stored values are
            // null does the code fall through to a fresh handshake.
            if (positionStrategy != null || poolSettings != null) {
                streamAdPositioning = positionStrategy;
                inFeedAdPoolSettings = poolSettings;
                return;
            }
        }

        handshakeRequest.request(context);

        // Storage is checked again because the handshake may have failed or switched on
        // do-not-disturb. In either case both results are cleared to null rather than left over
        // from an earlier load.
        if (!adUnitStorage.isHandshakeExpired() && !adUnitStorage.isDoNotDisturb()) {
            streamAdPositioning = adUnitStorage.getStreamAdPositioning();
            inFeedAdPoolSettings = adUnitStorage.getInFeedAdPoolSettings();
        } else {
            streamAdPositioning = null;
            inFeedAdPoolSettings = null;
        }
    }
}
