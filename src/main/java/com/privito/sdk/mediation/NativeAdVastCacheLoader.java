/*
 * Downloads VAST media files into the native ad MediaStorage and announces each outcome through
 * VastMediaLoadingEventSubscriber, rather than to a caller's listener. load() wraps the media URL
 * in a MediaStorageLoadable and enqueues it, keyed by that URL, on a named
 * LoaderStaticThreadDispatcher. MediaStorageCallback turns the dispatcher's completed, cancelled
 * and error outcomes into a loaded event or an error event. Each event is tagged with the original
 * media URL.
 */
package com.privito.sdk.mediation;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.network.Loader;
import com.privito.sdk.network.LoaderStaticThreadDispatcher;
import com.privito.sdk.network.MediaStorageLoadable;
import com.privito.sdk.utils.MediaStorage;
import com.privito.sdk.vast.VastMediaLoadingEventSubscriber;
import com.privito.sdk.vast.domain.VastMediaModel;

import java.io.IOException;

// ProGuard
@Keep
public class NativeAdVastCacheLoader {

    @NonNull
    private final LoaderStaticThreadDispatcher mediaLoader;
    @NonNull
    private final MediaStorage mediaStorage;
    @NonNull
    private final Context context;

    public NativeAdVastCacheLoader(@NonNull final Context context) {
        this.context = context;
        this.mediaLoader = new LoaderStaticThreadDispatcher("Privito_Loader_NativeAdMediaCache");
        // Stored media is kept for the native banner type's TTL.
        this.mediaStorage = new MediaStorage(context, BannerType.NATIVE.ttlMillis());
    }

    /**
     * There is no return value or listener, so callers learn the result only from the loaded or
     * error events.
     */
    public void load(@NonNull final VastMediaModel vastMedia) {
        final MediaStorageLoadable loadable = new MediaStorageLoadable(mediaStorage, vastMedia.mediaUrl);
        mediaLoader.enqueue(vastMedia.mediaUrl, loadable, new MediaStorageCallback() {
            @Override
            protected void onMediaLoaded(@NonNull final String mediaUrl) {
                // The event pairs the remote media URL with the string the loadable produced.
                VastMediaLoadingEventSubscriber.sendLoaded(context, vastMedia.mediaUrl, mediaUrl);
            }

            @Override
            public void onFailed(@NonNull final String errorMessage) {
                VastMediaLoadingEventSubscriber.sendError(context, vastMedia.mediaUrl, errorMessage);
            }
        });
    }

    @Keep
    static abstract class MediaStorageCallback implements Loader.Callback {
        protected abstract void onMediaLoaded(@NonNull String mediaUrl);

        protected abstract void onFailed(@NonNull String errorMessage);

        /**
         * A null result from the loadable becomes an error event rather than a loaded one.
         */
        @Override
        public final void onLoadCompleted(@NonNull Loader.Loadable loadable) {
            final String mediaUrl = ((MediaStorageLoadable) loadable).getResult();
            if (mediaUrl == null) {
                onFailed("Vast media url is null");
            } else {
                onMediaLoaded(mediaUrl);
            }
        }

        @Override
        public final void onLoadCanceled(@NonNull Loader.Loadable loadable) {
            onFailed("Load canceled");
        }

        @Override
        public final void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException e) {
            onFailed(e.getMessage());
        }
    }
}
