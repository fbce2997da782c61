/*
 * Uploads the signal files of expired encryption keys, then saves the configuration with its key
 * set rebuilt from the results. run needs a stored visitor and a configuration whose canSend is
 * true. buildUpdateRequest makes a base PUT carrying the visitor headers, and uploadPending sends
 * one copy per file with that file's public-key header and body. The returned set decides which
 * keys the saved configuration keeps.
 */
package com.privito.sdk.insights;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import com.privito.sdk.Privito;
import com.privito.sdk.network.tls.HttpClient;
import com.privito.sdk.network.tls.HttpMethod;
import com.privito.sdk.network.tls.HttpRequest;
import com.privito.sdk.network.tls.HttpResponse;
import com.privito.sdk.network.tls.RequestBody;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

class SignalUploader implements Runnable {
    @NonNull
    private final Context appContext;
    @NonNull
    private final HttpClient uploader;
    @NonNull
    private final SignalFileStore store;

    SignalUploader(@NonNull final Context context,
                   @NonNull final HttpClient uploader,
                   @NonNull final SignalFileStore store) {
        appContext = context.getApplicationContext();
        this.uploader = uploader;
        this.store = store;
    }

    @Override
    public void run() {
        // send stored signals and update configuration
        final Visitor visitor = VisitorStore.loadVisitor(appContext);
        if (visitor == null) {
            return;
        }

        final Configuration configuration = ConfigurationStore.load(appContext);
        if (!configuration.canSend()) {
            return;
        }

        final Configuration updatedConfig = buildUpdateRequest(visitor, configuration);
        // Saved even when no file was sent, since the key set may still have shrunk or had failure
        // counts changed.
        ConfigurationStore.save(appContext, updatedConfig);
    }

    @NonNull
    @VisibleForTesting
    Configuration buildUpdateRequest(@NonNull final Visitor visitor,
                                     @NonNull final Configuration configuration) {
        final HttpRequest request = new HttpRequest.RequestBuilder()
                .setMethod(HttpMethod.PUT)
                .setUrl(configuration.endpointUrl)
                .addHeader("Privito-Visitor-Id", visitor.visitorId)
                .addHeader("Privito-Visitor-Id-Type", visitor.idType.name())
                .addHeader("Privito-App-Bundle", visitor.packageName)
                .addHeader("Privito-Sdk-Version", Privito.sdkVersion())
                .build();
        return configuration.toBuilder()
                .setEncryptionKeySet(uploadPending(request, configuration.encryptionKeys))
                .build();
    }

    @NonNull
    @WorkerThread
    private Set<EncryptionKey> uploadPending(@NonNull final HttpRequest request,
                                             @NonNull final Set<EncryptionKey> encryptionKeys) {
        final Set<EncryptionKey> remainingKeys = new HashSet<>();
        for (EncryptionKey key : encryptionKeys) {
            // Keys that have not expired are kept unchanged, and their files are not touched.
            if (!key.isExpired()) {
                remainingKeys.add(key);
                continue;
            }

            final SignalFile signalFile = store.open(key);
            // An expired key whose file cannot be opened, or has no data on disk, is left out of
            // the returned set.
            if (signalFile == null || !signalFile.hasData()) {
                continue;
            }

            // try to upload, if it fails, build a new entry to increment failure count
            // and update discardable time
            try {
                final RequestBody body = signalFile.createBody();
                final HttpResponse response = uploader.execute(
                        request.toBuilder()
                                .addHeader("Privito-Signals-Encryption-Key", signalFile.getPublicKey())
                                .setBody(body)
                                .build()
                );
                final int status = response.getStatusCode();
                // Any status below 400, or exactly 422, deletes the file and drops the key. For
                // example, 201 and 422 both discard, while 404 or 500 keep the key with a failure
                // counted.
                final boolean isDiscardable = status == 422;
                if (status < 400 || isDiscardable) {
                    store.discard(key);
                    continue;
                }
            } catch (IOException e) {
                // ignore
            }
            // Any other status, or an IOException, keeps the key with one more failure. Its next
            // expiry is a backoff from ttl on the currentTimeMillis clock.
            final int failures = key.numFailures + 1;
            // Example: a key with numFailures 2 comes back with 3, and its expiry becomes now plus
            // ExponentialBackoff's delay for 3 failures and its ttl. If build returns null, the
            // key is not kept.
            final EncryptionKey expired = key.toBuilder()
                    .setNumFailures(failures)
                    .setExpired(System.currentTimeMillis() + new ExponentialBackoff(failures, key.ttl).computeDelay())
                    .build();
            if (expired != null) {
                remainingKeys.add(expired);
            }
        }
        return remainingKeys;
    }
}
