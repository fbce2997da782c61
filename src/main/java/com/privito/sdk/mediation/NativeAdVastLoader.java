/*
 * Resolves the VAST XML carried by a native ad into a VastModel and returns a copy of the ad with
 * that model attached. load() checks that XML is present, then enqueues a VastLoader backed by the
 * native ad MediaStorage on a single-thread dispatcher. VastCallback folds the loader's three
 * outcomes into onVastLoaded or onVastFailedToLoad on the caller's listener. cancel() cancels
 * whatever is queued on the dispatcher.
 */
package com.privito.sdk.mediation;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.network.Loader;
import com.privito.sdk.network.LoaderSingleThreadDispatcher;
import com.privito.sdk.network.VastLoader;
import com.privito.sdk.utils.MediaStorage;
import com.privito.sdk.vast.domain.VastModel;

import java.io.IOException;

// ProGuard
@Keep
public class NativeAdVastLoader {

    public interface Listener {
        void onVastLoaded(@NonNull NativeAdData.AdData ad);

        void onVastFailedToLoad(@NonNull IOException e);
    }

    @NonNull
    protected final LoaderSingleThreadDispatcher loader;
    @NonNull
    private final MediaStorage mediaStorage;
    @NonNull
    private final Context context;

    public NativeAdVastLoader(@NonNull final Context context) {
        this.context = context;
        loader = new LoaderSingleThreadDispatcher(context, "Privito_Loader_NativeAdMedia");
        mediaStorage = new MediaStorage(context, BannerType.NATIVE.ttlMillis());
    }

    /**
     * A missing VAST tag or empty XML fails synchronously, before anything is enqueued. Otherwise
     * the listener is called from the dispatcher's callback.
     */
    public void load(@NonNull final NativeAdData.AdData adData, @NonNull final Listener listener) {
        if (adData.vastTag == null || TextUtils.isEmpty(adData.vastTag.xml)) {
            listener.onVastFailedToLoad(new IOException("adData doesn't contains VAST xml"));
            return;
        }

        loader.enqueue(new VastLoader(context, mediaStorage, adData.vastTag.xml), new VastCallback() {
            @Override
            void onVastLoaded(@NonNull final VastModel vast) {
                // adData itself is not changed; the listener receives a newly built AdData whose
                // VAST tag also holds the parsed model.
                final NativeAdData.AdData data = adData.newBuilder().setVastTag(new NativeAdData.Setter<NativeAdData.AdData.VastTag.Builder>() {
                    @Override
                    public NativeAdData.AdData.VastTag.Builder set(@NonNull final NativeAdData.AdData.VastTag.Builder builder) {
                        return builder.setVast(vast);
                    }
                }).build();

                listener.onVastLoaded(data);
            }

            @Override
            void onFailed(@NonNull IOException e) {
                listener.onVastFailedToLoad(e);
            }
        });
    }

    /**
     * Queued loads that the dispatcher reports as cancelled reach the listener as an IOException
     * with the message "Load canceled".
     */
    public void cancel() {
        loader.cancel();
    }

    @Keep
    private static abstract class VastCallback implements Loader.Callback {

        abstract void onVastLoaded(@NonNull final VastModel vast);

        abstract void onFailed(@NonNull final IOException e);

        @Override
        public final void onLoadCompleted(@NonNull Loader.Loadable loadable) {
            // A VastLoader that finished without a model is treated as a failure, so onVastLoaded
            // always receives a non-null VastModel.
            final VastModel vast = ((VastLoader) loadable).getVastModel();
            if (vast == null) {
                onFailed(new IOException("Vast is null"));
            } else {
                onVastLoaded(vast);
            }
        }

        @Override
        public final void onLoadCanceled(@NonNull Loader.Loadable loadable) {
            onFailed(new IOException("Load canceled"));
        }

        @Override
        public final void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException e) {
            onFailed(e);
        }
    }
}
