/*
 * Turns a VAST XML string into a VastModel on a worker thread, caching the media file when the
 * prepared model marks it as still loading. load parses the XML, lets the media, icon and
 * companion pickers build the model, and asks MediaStorage for a cached url. When one is returned,
 * it rebuilds the model with a LOADED cache status pointing at that url. The finished model is
 * published through a volatile field read by getVastModel. Cancellation only sets a flag for the
 * Loader to poll.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.privito.sdk.utils.MediaStorage;
import com.privito.sdk.vast.domain.CacheStatus;
import com.privito.sdk.vast.domain.CompanionAdPicker;
import com.privito.sdk.vast.domain.IconPicker;
import com.privito.sdk.vast.domain.MediaPicker;
import com.privito.sdk.vast.domain.Vast;
import com.privito.sdk.vast.domain.VastMediaModel;
import com.privito.sdk.vast.domain.VastModel;

import java.io.IOException;

/**
 * Loader for VAST documents.
 */
public class VastLoader implements Loader.Loadable {

    @NonNull
    private final Context context;

    @NonNull
    private final String vastXml;

    @NonNull
    private final MediaStorage mediaCache;

    private volatile boolean canceled;

    /**
     * Stays null until load completes. A failed parse throws before it is assigned.
     */
    @Nullable
    private volatile VastModel vastModel;

    public VastLoader(@NonNull final Context context,
                      @NonNull final MediaStorage mediaCache,
                      @NonNull final String vastXml) {
        this.context = context;
        this.mediaCache = mediaCache;
        this.vastXml = vastXml;
    }

    @Nullable
    public VastModel getVastModel() {
        return vastModel;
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
        final Vast vast = Vast.process(vastXml);
        if (vast == null) {
            throw new IOException("Failed to decode stream.");
        }

        // The context-based pickers choose the media file and companion ad while the model is
        // prepared. Their picks decide which media url, if any, gets cached below.
        final VastModel vastModel = VastModel.Processor.prepare(vast,
                new MediaPicker(context),
                new IconPicker(),
                new CompanionAdPicker(context));

        // A non-null cached url is stored as a LOADED cache status on the media. With null, the
        // prepared model is kept unchanged.
        final String cachedUrl = getMediaCacheUrl(vastModel);
        if (cachedUrl != null) {
            // The setter receives the media builder as Object and casts it, so it depends on
            // setVastMediaModel passing a VastMediaModel.Builder.
            this.vastModel = vastModel.newBuilder().setVastMediaModel(new VastModel.Setter() {
                @Override
                public Object set(@NonNull final Object object) {
                    return applyCacheStatus((VastMediaModel.Builder) object);
                }

                public VastMediaModel.Builder applyCacheStatus(@NonNull final VastMediaModel.Builder builder) {
                    return builder.setCacheStatus(new CacheStatus(CacheStatus.Status.LOADED, cachedUrl));
                }
            }).build();
        } else {
            this.vastModel = vastModel;
        }
    }

    @Nullable
    private String getMediaCacheUrl(@Nullable final VastModel vastModel) {
        if (vastModel != null
                && vastModel.mediaModel != null
                && vastModel.mediaModel.cacheStatus.status == CacheStatus.Status.IS_LOADING) {
            // The download runs synchronously on this worker thread. A null return leaves the
            // prepared model unchanged.
            return mediaCache.cache(vastModel.mediaModel.mediaUrl);
        } else {
            return null;
        }
    }
}
