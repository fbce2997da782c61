/*
 * Downloads the icon, main image and AdChoices icon of a native ad, and hands the listener a copy
 * of the ad with their drawables and pixel sizes filled in. load() enqueues one image request for
 * each part that has a URL on a LoaderSingleThreadDispatcher. Each ImageCallback result is merged
 * into the shared ad field by rebuilding it, and the callback that finds every present part drawn
 * reports completion and clears the field. The first failure clears the field, cancels the
 * dispatcher and reports the error. The loads counter and the null ad field together let isStale()
 * drop callbacks from replaced, failed, cancelled or finished loads.
 */
package com.privito.sdk.mediation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.privito.sdk.network.ImageLoadable;
import com.privito.sdk.network.Loader;
import com.privito.sdk.network.LoaderSingleThreadDispatcher;

import java.io.IOException;

// ProGuard
@Keep
public class NativeAdResourceLoader {

    /**
     * Receives the outcome of load(): either the completed ad, or the IOException of an image that
     * failed or was cancelled.
     */
    public interface Listener {
        void onAllResourceLoaded(@NonNull NativeAdData.AdData ad);

        void onFailedToLoad(@NonNull IOException e);
    }

    /**
     * Queue for the image requests; cancel() and a failed image both cancel everything still
     * queued on it.
     */
    @NonNull
    protected final LoaderSingleThreadDispatcher loader;

    /**
     * Ad being filled in by the current load; each loaded bitmap replaces it with a rebuilt copy.
     * It is null when no load is in progress, and that null is what makes late callbacks stale.
     */
    @Nullable
    protected NativeAdData.AdData ad;

    /**
     * Counts the loads started; the callbacks of a load that a later one replaced drop their
     * results.
     */
    private int loads;

    @NonNull
    private final Context context;
    /**
     * Used to create each BitmapDrawable from a loaded bitmap.
     */
    @NonNull
    private final Resources resources;

    public NativeAdResourceLoader(@NonNull Context context) {
        this.context = context;
        resources = context.getResources();
        loader = new LoaderSingleThreadDispatcher(context, "Privito_Loader_NativeAdResources");
    }

    /**
     * Starts loading the missing drawables of ad. An ad with nothing missing is answered
     * synchronously with a copy built from its builder; otherwise the outcome arrives later
     * through the dispatcher's callbacks.
     */
    public void load(@NonNull final NativeAdData.AdData ad, @NonNull final Listener listener) {
        // This early return leaves loads and this.ad unchanged, so a previous load still in flight
        // stays current.
        if (hasAllResources(ad)) {
            listener.onAllResourceLoaded(ad.newBuilder().build());
            return;
        } else {
            this.ad = ad;
        }
        // Each load takes the next number. For example, the first load gets 1 and a second call
        // gets 2; callbacks still holding 1 then fail the load != loads test in isStale() and
        // return.
        final int load = ++loads;

        // Only parts with a non-empty URL are requested. The icon, image and AdChoices blocks
        // differ only in the URL they fetch and the part of the builder they set.
        if (ad.icon != null && !TextUtils.isEmpty(ad.icon.url)) {
            synchronized (loader) {
                loader.enqueue(new ImageLoadable(context, ad.icon.url), new ImageCallback() {
                    @Override
                    public void onBitmapLoaded(@NonNull final Bitmap bitmap) {
                        // A null ad means a failure, cancel() or completion already happened, and
                        // a newer load means this ad was replaced, so this late result is dropped.
                        if (isStale(load)) {
                            return;
                        }

                        // Rebuilds the ad with the icon drawable and a size taken from the
                        // bitmap's pixels; for example, a 64x64 bitmap gives width 64 and height
                        // 64.
                        NativeAdResourceLoader.this.ad = NativeAdResourceLoader.this.ad.newBuilder().setIcon(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                            @Override
                            public NativeAdData.AdData.Image.Builder set(@NonNull final NativeAdData.AdData.Image.Builder builder) {
                                return builder.setDrawable(new BitmapDrawable(resources, bitmap))
                                    .setSizePixels(new NativeAdData.AdData.Image.SizePixels.Builder()
                                        .setWidth(bitmap.getWidth()).setHeight(bitmap.getHeight()));
                            }
                        }).build();

                        // Whichever callback fills the last missing part reports completion.
                        // Clearing ad afterwards makes every remaining callback of this load
                        // stale.
                        if (hasAllResources(NativeAdResourceLoader.this.ad)) {
                            listener.onAllResourceLoaded(NativeAdResourceLoader.this.ad.newBuilder().build());
                            NativeAdResourceLoader.this.ad = null;
                        }
                    }

                    @Override
                    public void onFailed(@NonNull final IOException e) {
                        // Dropped like a late success, so the listener hears of one failure at
                        // most. Otherwise the ad is cleared and the remaining loads are cancelled,
                        // so pending successes are ignored.
                        if (isStale(load)) {
                            return;
                        }
                        // Clearing ad before cancel() means the callbacks that the cancellation
                        // produces arrive through onFailed with ad already null. They are then
                        // dropped, so no second failure is reported.
                        NativeAdResourceLoader.this.ad = null;
                        loader.cancel();
                        listener.onFailedToLoad(e);
                    }
                });
            }
        }

        if (ad.image != null && !TextUtils.isEmpty(ad.image.url)) {
            synchronized (loader) {
                loader.enqueue(new ImageLoadable(context, ad.image.url), new ImageCallback() {
                    @Override
                    public void onBitmapLoaded(@NonNull final Bitmap bitmap) {
                        if (isStale(load)) {
                            return;
                        }

                        // Same merge as for the icon, but it sets the main image's drawable and
                        // size.
                        NativeAdResourceLoader.this.ad = NativeAdResourceLoader.this.ad.newBuilder().setImage(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                            @Override
                            public NativeAdData.AdData.Image.Builder set(@NonNull final NativeAdData.AdData.Image.Builder builder) {
                                return builder.setDrawable(new BitmapDrawable(resources, bitmap))
                                    .setSizePixels(new NativeAdData.AdData.Image.SizePixels.Builder()
                                        .setWidth(bitmap.getWidth()).setHeight(bitmap.getHeight()));
                            }
                        }).build();

                        if (hasAllResources(NativeAdResourceLoader.this.ad)) {
                            listener.onAllResourceLoaded(NativeAdResourceLoader.this.ad.newBuilder().build());
                            NativeAdResourceLoader.this.ad = null;
                        }
                    }

                    @Override
                    public void onFailed(@NonNull final IOException e) {
                        if (isStale(load)) {
                            return;
                        }
                        NativeAdResourceLoader.this.ad = null;
                        loader.cancel();
                        listener.onFailedToLoad(e);
                    }
                });
            }
        }

        // The AdChoices part is requested by the URL of its nested icon, and the result is stored
        // on that icon.
        if (ad.adChoice != null && !TextUtils.isEmpty(ad.adChoice.icon.url)) {
            synchronized (loader) {
                loader.enqueue(new ImageLoadable(context, ad.adChoice.icon.url), new ImageCallback() {
                    @Override
                    public void onBitmapLoaded(@NonNull final Bitmap bitmap) {
                        if (isStale(load)) {
                            return;
                        }

                        // Uses nested setters: the outer one edits the AdChoice builder and the
                        // inner one edits its icon image builder.
                        NativeAdResourceLoader.this.ad = NativeAdResourceLoader.this.ad.newBuilder().setAdChoice(new NativeAdData.Setter<NativeAdData.AdData.AdChoice.Builder>() {
                            @Override
                            public NativeAdData.AdData.AdChoice.Builder set(@NonNull final NativeAdData.AdData.AdChoice.Builder builder) {
                                return builder.setIcon(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                                    @Override
                                    public NativeAdData.AdData.Image.Builder set(@NonNull final NativeAdData.AdData.Image.Builder builder) {
                                        return builder.setDrawable(new BitmapDrawable(resources, bitmap))
                                            .setSizePixels(new NativeAdData.AdData.Image.SizePixels.Builder()
                                                .setWidth(bitmap.getWidth()).setHeight(bitmap.getHeight()));
                                    }
                                });
                            }
                        }).build();

                        if (hasAllResources(NativeAdResourceLoader.this.ad)) {
                            listener.onAllResourceLoaded(NativeAdResourceLoader.this.ad.newBuilder().build());
                            NativeAdResourceLoader.this.ad = null;
                        }
                    }

                    @Override
                    public void onFailed(@NonNull final IOException e) {
                        if (isStale(load)) {
                            return;
                        }
                        NativeAdResourceLoader.this.ad = null;
                        loader.cancel();
                        listener.onFailedToLoad(e);
                    }
                });
            }
        }
    }

    /**
     * True when every part the ad has carries a drawable; an absent part counts as done. For
     * example, an ad with an icon and an image but no AdChoices needs both of those drawables set.
     */
    protected boolean hasAllResources(@NonNull final NativeAdData.AdData ad) {
        return (ad.icon == null || ad.icon.drawable != null) &&
                (ad.image == null || ad.image.drawable != null) &&
                (ad.adChoice == null || ad.adChoice.icon.drawable != null);

    }

    /**
     * True when a callback of the given load comes late: the ad is gone (a failure, cancel() or
     * completion already happened) or a later load replaced it.
     */
    private boolean isStale(final int load) {
        return ad == null || load != loads;
    }

    /**
     * Clears ad first, so any cancellation callbacks from the dispatcher find isStale() true and
     * never reach the listener.
     */
    public void cancel() {
        ad = null;
        loader.cancel();
    }

    /**
     * Maps the three Loader.Callback outcomes onto onBitmapLoaded and onFailed. The overrides are
     * final, so subclasses handle only those two methods.
     */
    @Keep
    public static abstract class ImageCallback implements Loader.Callback {

        protected abstract void onBitmapLoaded(@NonNull final Bitmap bitmap);

        protected abstract void onFailed(@NonNull final IOException e);

        @Override
        public final void onLoadCompleted(@NonNull final Loader.Loadable loadable) {
            // Casts to the ImageLoadable that load() enqueued; a null bitmap is turned into a
            // failure instead of a success.
            final Bitmap bitmap = ((ImageLoadable) loadable).getResult();
            if (bitmap == null) {
                onFailed(new IOException("Bitmap is null"));
            } else {
                onBitmapLoaded(bitmap);
            }
        }

        @Override
        public final void onLoadCanceled(@NonNull final Loader.Loadable loadable) {
            // A cancelled request is reported as an IOException, so it passes through the same
            // stale check as any other failure.
            onFailed(new IOException("Load canceled"));
        }

        @Override
        public final void onLoadError(@NonNull final Loader.Loadable loadable, @NonNull final IOException e) {
            onFailed(e);
        }
    }
}
