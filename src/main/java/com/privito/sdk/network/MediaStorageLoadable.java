/*
 * Downloads an http or https URL and writes the response body into MediaStorage. The load's result
 * is the string returned by MediaStorage.store for that body and URL. load() parses the URL and
 * fetches it through HttpClient with StorageResponseParser, which stores only bodies with a 2xx
 * status. Other schemes, non-2xx statuses and a null store result all leave the result null, and
 * load() then throws an IOException. The result sits in a volatile field that callers read through
 * getResult.
 */
package com.privito.sdk.network;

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
import com.privito.sdk.utils.MediaStorage;

import java.io.IOException;
import java.io.InputStream;

@Keep
public class MediaStorageLoadable implements Loader.Loadable {
    @NonNull
    private final MediaStorage mediaStorage;
    @NonNull
    private final String url;
    /**
     * Volatile because load() writes it on a worker thread and other threads read it through
     * getResult.
     */
    @Nullable
    private volatile String result;
    /**
     * Set by cancelLoad and reported through isLoadCanceled; load() does not read it.
     */
    private volatile boolean isCanceled;

    public MediaStorageLoadable(@NonNull MediaStorage mediaStorage, @NonNull String url) {
        this.mediaStorage = mediaStorage;
        this.url = url;
    }

    /**
     * Returns the result of the load, or null if the load failed.
     */
    @Nullable
    public String getResult() {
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

    @WorkerThread
    @Override
    public void load() throws IOException, InterruptedException {
        final Uri uri = Uri.parse(url);
        // Only http and https are fetched; a file or content URI leaves the result null, so load()
        // fails with the same decode message.
        if (StorageLoader.isHttpUri(uri)) {
            result = StorageLoader.loadString(mediaStorage, uri);
        }
        if (result == null) {
            throw new IOException("Failed to decode stream.");
        }
    }

    @VisibleForTesting
    static final class StorageLoader {
        @VisibleForTesting
        static boolean isHttpUri(@NonNull Uri uri) {
            String scheme = uri.getScheme();
            return "http".equals(scheme) || "https".equals(scheme);
        }

        @Nullable
        @VisibleForTesting
        static String loadString(@NonNull MediaStorage mediaStorage,
                                                @NonNull Uri uri) throws IOException {
            final HttpClient client = new HttpClient(false);
            final String url = uri.toString();
            final HttpRequest request = new HttpRequest.RequestBuilder()
                    .setUrl(url)
                    .build();
            // The body is streamed into MediaStorage during parsing, so response.getBody() is the
            // stored value and not the raw content.
            final HttpResponse response = client.executeWithParser(
                    request,
                    new StorageResponseParser(mediaStorage, url)
            );
            return response.getBody();
        }
    }

    @VisibleForTesting
    static final class StorageResponseParser implements ResponseParser<String> {
        @NonNull
        private final MediaStorage mediaStorage;
        @NonNull
        private final String url;

        @VisibleForTesting
        StorageResponseParser(@NonNull MediaStorage mediaStorage,
                              @NonNull String url) {
            this.mediaStorage = mediaStorage;
            this.url = url;
        }

        @NonNull
        @Override
        public ParsedResponse<String> parse(int statusCode,
                                            @NonNull InputStream stream) throws IOException {
            // The URL goes along so MediaStorage.store receives it with the body; an IOException
            // from store propagates out of parse.
            return new StorageResponse(mediaStorage, url, statusCode, stream);
        }

        private static final class StorageResponse implements ParsedResponse {
            @Nullable
            private final String value;

            private StorageResponse(@NonNull MediaStorage mediaStorage, @NonNull String url,
                                    int statusCode, @NonNull InputStream body) throws IOException {
                // A status outside 200..299, such as 304 or 404, stores nothing and yields null,
                // which makes load() throw.
                if (statusCode < 200 || statusCode >= 300) {
                    value = null;
                } else {
                    // Whatever store returns becomes the load result; a null here also makes
                    // load() throw.
                    value = mediaStorage.store(body, url);
                }
            }

            @Nullable
            @Override
            public Object getValue() {
                return getStoredValue();
            }

            @Nullable
            public String getStoredValue() {
                return value;
            }
        }
    }
}
