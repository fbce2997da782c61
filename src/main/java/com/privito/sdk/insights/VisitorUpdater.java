/*
 * Refreshes the stored configuration from a server once it has expired. run loads the visitor and
 * the configuration, posts the configuration with visitor headers through sendVisitorUpdate, and
 * passes the outcome to merge. The merged result is saved whether or not the request worked.
 * ResponseParser turns a 2xx body into a Configuration. A status of 400 or more, or an IOException
 * caught in sendVisitorUpdate, makes it return null, and merge counts that as a failure.
 */
package com.privito.sdk.insights;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import com.privito.sdk.Privito;
import com.privito.sdk.network.tls.ByteArrayBody;
import com.privito.sdk.network.tls.HttpClient;
import com.privito.sdk.network.tls.HttpMethod;
import com.privito.sdk.network.tls.HttpRequest;
import com.privito.sdk.network.tls.HttpResponse;
import com.privito.sdk.network.tls.RequestBody;
import com.privito.sdk.utils.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

class VisitorUpdater implements Runnable {
    @NonNull
    private final Context context;
    @NonNull
    private final String endpoint;
    @NonNull
    private final HttpClient uploader;

    VisitorUpdater(@NonNull final Context context,
                   @NonNull final String endpoint,
                   @NonNull final HttpClient uploader) {
        this.context = context;
        this.endpoint = endpoint;
        this.uploader = uploader;
    }

    /**
     * A response is merged in with mergeWith and clears the failure count. A null update counts as
     * a failure and moves expiry out by a backoff from ttl and the new failure count.
     */
    @NonNull
    static Configuration merge(@NonNull final Configuration current,
                               @Nullable final Configuration update) {
        if (update != null) {
            return current.mergeWith(update).toBuilder().setNumFailures(0).build();
        }
        // Example: with numFailures 1, the saved configuration gets 2. Its expiry becomes now plus
        // ExponentialBackoff's delay for 2 failures and ttl, so run skips it until that time.
        final int numFailures = current.numFailures + 1;
        return current.toBuilder()
                .setNumFailures(numFailures)
                .setExpired(System.currentTimeMillis() + new ExponentialBackoff(numFailures, current.ttl)
                        .computeDelay())
                .build();
    }

    @Override
    @WorkerThread
    public void run() {
        // load visitor identifier, nothing to do if there is none
        final Visitor visitor = VisitorStore.loadVisitor(context);
        if (visitor == null) {
            return;
        }
        final Configuration configuration = ConfigurationStore.load(context);

        // send update if expired
        if (!configuration.isExpired()) {
            // A configuration that has not expired means no request is sent. This also covers the
            // wait after a failure, since merge pushes the expiry out.
            return;
        }
        final Configuration responseConfiguration = sendVisitorUpdate(visitor, configuration);
        final Configuration mergedConfiguration = merge(configuration, responseConfiguration);
        // Saved on success and on failure, so the reset or increased failure count and the new
        // expiry both persist.
        ConfigurationStore.save(context, mergedConfiguration);
    }

    @Nullable
    @WorkerThread
    Configuration sendVisitorUpdate(@NonNull final Visitor visitor,
                                    @Nullable final Configuration configuration) {
        // if there is no cached configuration, we send an empty JSON object
        try {
            final RequestBody body;
            // With no configuration, an empty JSON object "{}" is sent. run passes the
            // configuration it loaded.
            if (configuration == null) {
                final JSONObject jsonObject = new JSONObject();
                body = new ByteArrayBody(jsonObject.toString(), "application/json");
            } else {
                body = configuration.toRequestBody();
            }
            final HttpRequest request = new HttpRequest.RequestBuilder()
                    .setMethod(HttpMethod.POST)
                    .setUrl(endpoint)
                    .addHeader("Privito-Visitor-Id", visitor.visitorId)
                    .addHeader("Privito-Visitor-Id-Type", visitor.idType.name())
                    .addHeader("Privito-App-Bundle", visitor.packageName)
                    .addHeader("Privito-Sdk-Version", Privito.sdkVersion())
                    .setBody(body)
                    .build();
            final HttpResponse response = uploader.executeWithParser(request, new ResponseParser());
            final int statusCode = response.getStatusCode();
            // Below 400 the parsed body is returned, and ResponseParser leaves it null for
            // anything outside 200–299. A 304, for example, also yields null and counts as a
            // failure in merge.
            if (statusCode < 400) {
                return response.getBody();
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    @VisibleForTesting
    static class ResponseParser implements com.privito.sdk.network.tls.ResponseParser<Configuration> {
        @NonNull
        @Override
        public com.privito.sdk.network.tls.ParsedResponse<Configuration> parse(final int statusCode,
                                                                               @NonNull final InputStream inputStream)
                throws IOException {
            return new ParsedResponse(statusCode, inputStream);
        }

        private static final class ParsedResponse implements com.privito.sdk.network.tls.ParsedResponse {
            @Nullable
            private final Configuration configuration;

            private ParsedResponse(final int statusCode,
                                   @NonNull final InputStream inputStream) throws IOException {
                // Only 2xx bodies are read and parsed; for other statuses the stream is left
                // unread.
                if (statusCode >= 200 && statusCode < 300) {
                    final byte[] bodyRawData = IoUtils.readBytes(inputStream);
                    // Decoded as UTF-8, whatever charset the response declares.
                    final String jsonString = new String(bodyRawData, Charset.forName("UTF-8"));
                    try {
                        final JSONObject jsonObject = new JSONObject(jsonString);
                        this.configuration = new Configuration.ConfigurationBuilder(jsonObject)
                                .build();
                    } catch (JSONException e) {
                        // Wrapping keeps parse errors inside the IOException that parse declares,
                        // so malformed JSON surfaces as an I/O failure rather than a
                        // JSONException.
                        throw new IOException(e);
                    }
                } else {
                    this.configuration = null;
                }
            }

            @Nullable
            public Configuration getConfiguration() {
                return configuration;
            }

            @Nullable
            @Override
            public Object getValue() {
                // Returns the same Configuration that sendVisitorUpdate takes from getBody.
                return getConfiguration();
            }
        }
    }
}
