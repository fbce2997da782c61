/*
 * Loads a URL string into a Bitmap for the Loader. load() sends http and https URLs through
 * HttpClient with a parser that decodes only 2xx bodies. It reads content and file URIs through
 * the context's ContentResolver. The decoded bitmap goes into a volatile field that callers read
 * through getResult; if no bitmap is produced, the load fails with an IOException.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import com.privito.sdk.network.tls.HttpClient;
import com.privito.sdk.network.tls.HttpRequest;
import com.privito.sdk.network.tls.HttpResponse;
import com.privito.sdk.network.tls.ParsedResponse;
import com.privito.sdk.network.tls.ResponseParser;
import com.privito.sdk.utils.IoUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The {@link Loader.Loadable} implementation that loads the specified url
 * into the {@link Bitmap}.
 */
@Keep
public class ImageLoadable implements Loader.Loadable {
    @NonNull
    private final String url;
    @NonNull
    private final Context context;
    /**
     * Volatile because load() writes it on a worker thread and other threads read it through
     * getResult.
     */
    @Nullable
    private volatile Bitmap result;
    /**
     * Set by cancelLoad and reported through isLoadCanceled; load() does not read it.
     */
    private volatile boolean isCanceled;

    public ImageLoadable(@NonNull Context context, @NonNull String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * Returns the result of the load, or null if the load failed.
     */
    @Nullable
    public Bitmap getResult() {
        return result;
    }

    @Override
    public void cancelLoad() {
        isCanceled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return isCanceled;
    }

    @Override
    @WorkerThread
    public void load() throws IOException, InterruptedException {
        final Uri uri = Uri.parse(url);
        // Any other scheme, such as ftp, matches neither branch, so result stays null and the
        // check below throws.
        if (NetworkBitmapLoader.isNetworkUri(uri)) {
            result = NetworkBitmapLoader.loadNetworkBitmap(uri);
        } else if (LocalUriLoader.isLocalUri(uri)) {
            result = LocalUriLoader.loadLocalBitmap(context, uri);
        }
        // Also covers a decoder that returned null and a local URI whose stream could not be
        // opened.
        if (result == null) {
            throw new IOException("Failed to decode stream.");
        }
    }

    @VisibleForTesting
    static final class NetworkBitmapLoader {
        @VisibleForTesting
        static boolean isNetworkUri(@NonNull Uri uri) {
            String scheme = uri.getScheme();
            return "http".equals(scheme) || "https".equals(scheme);
        }

        @Nullable
        static Bitmap loadNetworkBitmap(@NonNull Uri uri) throws IOException {
            final HttpClient client = new HttpClient(false);
            final HttpRequest request = new HttpRequest.RequestBuilder()
                    .setUrl(uri.toString())
                    .build();
            // The parser decodes the stream inside the client call; the body is the bitmap, or
            // null for a non-2xx status.
            final HttpResponse response = client.executeWithParser(request, new BitmapResponseParser());
            return response.getBody();
        }
    }

    @VisibleForTesting
    static final class LocalUriLoader {
        @VisibleForTesting
        static boolean isLocalUri(@NonNull Uri uri) {
            return "content".equals(uri.getScheme())
                    || "file".equals(uri.getScheme());
        }

        @Nullable
        @VisibleForTesting
        static Bitmap loadLocalBitmap(@NonNull Context context, @NonNull Uri uri)
                throws FileNotFoundException {
            // Starts as null so the finally block can close whatever was opened, including nothing
            // when openInputStream throws FileNotFoundException.
            InputStream stream = null;
            try {
                stream = context.getContentResolver().openInputStream(uri);
                if (stream == null) return null;
                return BitmapDecoder.decodeStream(stream);
            } finally {
                IoUtils.closeQuietly(stream);
            }
        }
    }

    @VisibleForTesting
    static class BitmapResponseParser implements ResponseParser<Bitmap> {
        @NonNull
        @Override
        public ParsedResponse<Bitmap> parse(int statusCode,
                                            @NonNull InputStream stream) {
            return new BitmapResponse(statusCode, stream);
        }

        private static final class BitmapResponse implements ParsedResponse {
            @Nullable
            private final Bitmap bitmap;

            private BitmapResponse(int statusCode, @NonNull InputStream stream) {
                // A status outside 200..299, such as 404, yields a null bitmap without reading the
                // stream.
                if (statusCode < 200 || statusCode >= 300) {
                    bitmap = null;
                } else {
                    bitmap = BitmapDecoder.decodeStream(stream);
                }
            }

            @Nullable
            @Override
            public Object getValue() {
                return getBitmap();
            }

            @Nullable
            public Bitmap getBitmap() {
                return bitmap;
            }
        }
    }
}
