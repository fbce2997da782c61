/*
 * Sends one ad server POST request and updates the ad unit's stored handshake based on the
 * outcome. request() calls the subclass hooks in a fixed order: prepareBaseJson, getEndpoint and
 * buildRequestBody. It then posts the JSON body through HttpClient and hands the response text to
 * parseResponse. The parsed status decides whether the handshake in AdUnitStorage is saved, left
 * alone or reset. The nested builders assemble that JSON: BaseRequestJson writes inventory and
 * adPlace, HandshakeRequestBase adds the handshake, and AdRequestBuilder adds the network id,
 * mediation token and latency.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.privito.sdk.banner.AdUnitStorage;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.Latency;
import com.privito.sdk.network.response.ApiResponse;
import com.privito.sdk.network.response.ResponseException;
import com.privito.sdk.network.tls.ByteArrayBody;
import com.privito.sdk.network.tls.HttpClient;
import com.privito.sdk.network.tls.HttpMethod;
import com.privito.sdk.network.tls.HttpRequest;
import com.privito.sdk.network.tls.HttpResponse;
import com.privito.sdk.utils.PrivitoLogger;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the parsed response type; its status, handshake and message drive what request() stores or
 * throws.
 */
abstract class AbstractAdRequest<T extends ApiResponse> {
    @NonNull
    final AdUnitStorage storage;
    @NonNull
    protected final String adUnitId;
    @NonNull
    protected final BannerType adType;
    /**
     * Built on first call to getInitRequest and kept for later calls on this instance.
     */
    @Nullable
    private InitRequest initRequest;
    @NonNull
    private final HttpClient httpClient;

    AbstractAdRequest(@NonNull String adUnitId, @NonNull BannerType adType) {
        this(adUnitId, adType, AdUnitStorage.getInstance(adUnitId, adType), new HttpClient());
    }

    /**
     * Lets tests supply their own storage and HTTP client instead of the defaults.
     */
    @VisibleForTesting
    AbstractAdRequest(@NonNull String adUnitId, @NonNull BannerType adType,
                      @NonNull AdUnitStorage storage, @NonNull HttpClient httpClient) {
        this.adUnitId = adUnitId;
        this.adType = adType;
        this.httpClient = httpClient;
        this.storage = storage;
    }

    /**
     * Sends the request and stores the handshake of a successful response.
     *
     * @param context Context.
     * @return the parsed response
     */
    @NonNull
    @WorkerThread
    public T request(@NonNull Context context) throws IOException {
        // Runs before the endpoint lookup and the send, so an IOException here propagates
        // unwrapped and no network call is made.
        prepareBaseJson(context);
        try {
            String url = getEndpoint(context);
            // A null or empty endpoint fails before any network call and leaves storage untouched.
            if (TextUtils.isEmpty(url)) {
                throw new IOException("Endpoint not found for <" + adUnitId + ">");
            }
            String body = buildRequestBody(context);
            PrivitoLogger.debug(String.format("Thread name: %s, REQUEST: url %s [%s]", Thread.currentThread().getName(), url, body));
            HttpResponse response = httpClient.execute(new HttpRequest.RequestBuilder()
                    .setMethod(HttpMethod.POST)
                    .setUrl(url)
                    .setBody(new ByteArrayBody(body, "application/json"))
                    .build());
            int statusCode = response.getStatusCode();
            // Any status of 400 or more, such as 404 or 503, clears the handshake and sets the
            // do-not-disturb mark before failing; statuses below 400 go on to parsing.
            if (statusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                storage.resetHandshake();
                storage.setDoNotDisturbByErrorResponse();
                throw new IOException("Server response status is: " + statusCode);
            }

            final String responseBody = response.getBody();
            PrivitoLogger.debug(String.format("Thread name: %s, RESPONSE: %s", Thread.currentThread().getName(), responseBody));
            @NonNull
            T result = parseResponse(responseBody == null ? "" : responseBody);
            switch (result.getStatus()) {
                case OK:
                    // INFO: save handshake
                    storage.setHandshake(result.getHandshake());
                    return result;
                // The stored handshake is neither replaced nor reset; the subclass hook decides
                // what an empty answer means, and the result is still returned.
                case EMPTY:
                    onEmptyResponse();
                    return result;
                // Applies the same storage reset as an HTTP error status, but surfaces the
                // server's message in a HandshakeException.
                case ERROR:
                    storage.resetHandshake();
                    storage.setDoNotDisturbByErrorResponse();
                    throw new HandshakeException(result.getMessage());
                default:
                    throw new IOException("Invalid ResponseStatus: <" + result.getStatus() + ">");
            }
        } catch (ResponseException exception) {
            throw new IOException(exception);
        }
    }

    @NonNull
    InitRequest getInitRequest() {
        if (initRequest == null) {
            initRequest = new InitRequest(adUnitId, adType);
        }
        return initRequest;
    }

    @NonNull
    protected abstract T parseResponse(@NonNull String responseBody) throws ResponseException;

    protected abstract void onEmptyResponse();

    protected abstract void prepareBaseJson(@NonNull Context context) throws IOException;

    @VisibleForTesting
    @Nullable
    abstract String getEndpoint(@NonNull Context context);

    @NonNull
    protected abstract String buildRequestBody(@NonNull Context context) throws IOException;

    /**
     * Subclasses must set adUnitId before buildBaseJson; the resulting object has the keys
     * inventory and adPlace.
     */
    abstract static class BaseRequestJson {
        @Nullable
        protected String adUnitId;

        @NonNull
        @WorkerThread
        protected JSONObject buildBaseJson(@NonNull Context context) throws JSONException {
            @NonNull
            final JSONObject data = new JSONObject();
            data.put("inventory", RequestJsonBuilder.buildRequestJson(context));
            data.put("adPlace", buildAdPlace(context));
            return data;
        }

        @NonNull
        private JSONObject buildAdPlace(@NonNull Context context) throws JSONException {
            // A null or empty id aborts the whole body with a JSONException, which toJsonString
            // converts to an IOException.
            if (TextUtils.isEmpty(adUnitId)) {
                throw new JSONException("adUnitId is null");
            }
            @NonNull
            final JSONObject adPlace = new JSONObject();
            adPlace.put("id", adUnitId);
            fillAdPlace(context, adPlace);
            return adPlace;
        }

        /**
         * Hook for adding fields to adPlace after its id; the default adds nothing.
         */
        protected void fillAdPlace(@NonNull Context context, JSONObject adPlace) throws JSONException {

        }
    }

    abstract static class HandshakeRequestBase extends BaseRequestJson {
        @Nullable
        String handshakeKey;

        @Override
        @NonNull
        protected JSONObject buildBaseJson(@NonNull Context context) throws JSONException {
            // Both keys are checked before super.buildBaseJson, so no inventory JSON is built when
            // either one is missing.
            if (TextUtils.isEmpty(adUnitId)) {
                throw new JSONException("adUnitId is null");
            }
            if (TextUtils.isEmpty(handshakeKey)) {
                throw new JSONException("handshakeKey is null");
            }
            @NonNull
            final JSONObject data = super.buildBaseJson(context);
            // Goes under "handshake", next to inventory and adPlace.
            final JSONObject handshake = RequestJsonBuilder.keyJson(handshakeKey);
            data.put("handshake", handshake);
            return data;
        }
    }

    /**
     * Ad unit request body builder with handshake.
     * Ad unit id, handshake key, ad network id and mediation token are required.
     */
    static final class AdRequestBuilder extends HandshakeRequestBase {
        @Nullable
        private String adNetworkId;
        @Nullable
        private String mediationToken;
        @Nullable
        private Latency latency;

        @NonNull
        protected AdRequestBuilder setAdUnitId(@Nullable String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        @NonNull
        AdRequestBuilder setHandshakeKey(@Nullable String handshakeKey) {
            this.handshakeKey = handshakeKey;
            return this;
        }

        /**
         * Sets the mediation ad network identifier.
         */
        @NonNull
        protected AdRequestBuilder setAdNetworkId(@Nullable String adNetworkId) {
            this.adNetworkId = adNetworkId;
            return this;
        }

        /**
         * Sets the mediation token for the ad network.
         */
        @NonNull
        protected AdRequestBuilder setMediationToken(@Nullable String mediationToken) {
            this.mediationToken = mediationToken;
            return this;
        }

        /**
         * Sets the {@link Latency} of the current mediation service.
         */
        @NonNull
        AdRequestBuilder setLatency(@Nullable Latency latency) {
            this.latency = latency;
            return this;
        }

        @NonNull
        @WorkerThread
        protected String toJsonString(@NonNull Context context) throws IOException {
            // Network id and token are checked before any JSON is built; for example, an empty
            // token fails with "mediationToken is null".
            if (TextUtils.isEmpty(adNetworkId)) {
                throw new IOException("adNetworkId is null");
            }
            if (TextUtils.isEmpty(mediationToken)) {
                throw new IOException("mediationToken is null");
            }
            try {
                final JSONObject data = buildBaseJson(context);
                data.put("adNetworkId", adNetworkId);
                data.put("mediationToken", mediationToken);
                // org.json's put with a null value removes the key, so when latency is null the
                // body has no latency field at all.
                data.put("latency", latency == null ? null : latency.asJson());
                return data.toString();
            } catch (JSONException jsonException) {
                throw new IOException(jsonException);
            }
        }
    }
}
