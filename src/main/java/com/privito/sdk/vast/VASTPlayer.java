/*
 * prepareVastModel hands the tag text to a VastLoader run by a lazily created Loader. It keeps the
 * resulting model only when the model has playable media, then reports ready or an error code.
 * play passes the kept model, the videoOnly flag and the same listener to VASTActivity. The calls
 * must come in that order: play without a kept model reports ERROR_NO_MEDIA.
 */
package com.privito.sdk.vast;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.network.Loader;
import com.privito.sdk.network.VastLoader;
import com.privito.sdk.utils.MediaStorage;
import com.privito.sdk.vast.domain.VastModel;
import com.privito.sdk.vast.util.VASTLog;
import com.privito.sdk.vast.widget.VASTActivity;

import java.io.IOException;

/**
 * Full-screen VAST video: prepareVastModel reads the server's VAST document, play shows its media
 * in VASTActivity. Every outcome reaches the listener on the main thread.
 */
public class VASTPlayer {

    /** VAST error code: the document could not be read. */
    public static final int ERROR_XML_PARSING = 100;
    /** VAST error code: no media file the player can play. */
    public static final int ERROR_NO_MEDIA = 403;

    public interface VASTPlayerListener {
        void vastReady();

        void vastError(int error);

        void vastShow();

        void vastDismiss();

        void vastClick();

        void vastComplete();

        void vastClose();
    }

    @NonNull
    private final Context context;
    /**
     * With videoOnly the player closes on the video alone, without the companion end card.
     */
    private final boolean videoOnly;
    @NonNull
    private final VASTPlayerListener listener;
    @Nullable
    private Loader loader;
    @Nullable
    private VastModel vastModel;

    public VASTPlayer(@NonNull Context context, boolean videoOnly, @NonNull VASTPlayerListener listener) {
        this.context = context;
        this.videoOnly = videoOnly;
        this.listener = listener;
    }

    @UiThread
    public void prepareVastModel(@NonNull String vast) {
        // The loader is created on first use and reused by later calls on this player.
        if (loader == null) {
            loader = new Loader("Privito_Loader_VastPlayer");
        }
        // Each call hands the loader a new MediaStorage whose ttl is the video banner type's.
        loader.startLoading(new VastLoader(context, new MediaStorage(context, BannerType.VIDEO.ttlMillis()), vast),
                new Loader.Callback() {
                    @Override
                    public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
                        final VastModel model = ((VastLoader) loadable).getVastModel();
                        if (model == null || model.mediaModel == null) {
                            // A null model means the document was unreadable or led to no inline
                            // ad, which gives 100. A model without media means no playable file
                            // was picked, which gives 403.
                            listener.vastError(model == null ? ERROR_XML_PARSING : ERROR_NO_MEDIA);
                        } else {
                            // Only success replaces vastModel. After a failed later prepare, the
                            // model from an earlier success stays in place for play.
                            vastModel = model;
                            VASTLog.d("VAST ready, media " + model.mediaModel.mediaUrl);
                            listener.vastReady();
                        }
                    }

                    @Override
                    public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
                        // Cancellation and loader IO errors are both reported as a parsing
                        // failure.
                        listener.vastError(ERROR_XML_PARSING);
                    }

                    @Override
                    public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException e) {
                        listener.vastError(ERROR_XML_PARSING);
                    }
                });
    }

    @UiThread
    public void play() {
        if (vastModel == null) {
            listener.vastError(ERROR_NO_MEDIA);
            return;
        }
        VASTActivity.start(context, vastModel, videoOnly, listener);
    }
}
