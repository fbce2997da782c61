/*
 * Sends an impression event for one ad unit, carrying the network id, mediation token, optional
 * latency and the handshake key given by the caller. The body comes from AdRequestBuilder, and the
 * reply is parsed as an EmptyResponse. prepareBaseJson and onEmptyResponse are empty, so no stored
 * handshake or do-not-disturb state is checked for this request.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.Latency;
import com.privito.sdk.network.response.ApiResponse;
import com.privito.sdk.network.response.EmptyResponse;
import com.privito.sdk.network.response.ResponseException;

import java.io.IOException;

public class EventRequest extends AbstractAdRequest {
    @NonNull private final String mediationToken;
    @NonNull private final String adNetworkId;
    @Nullable private final Latency latency;
    @NonNull private final String handshakeKey;

    public EventRequest(@NonNull String adUnitId,
                        @NonNull BannerType type,
                        @NonNull String handshakeKey,
                        @NonNull String adNetworkId,
                        @NonNull String mediationToken,
                        @Nullable Latency latency) {
        super(adUnitId, type);
        this.adNetworkId = adNetworkId;
        this.mediationToken = mediationToken;
        this.handshakeKey = handshakeKey;
        this.latency = latency;
    }

    @Nullable
    @Override
    protected String getEndpoint(@NonNull Context context) {
        return EndpointUrls.getImpressionUrl(adUnitId);
    }

    @Override
    protected void prepareBaseJson(@NonNull Context context) throws IOException {
    }

    @NonNull
    @Override
    protected String buildRequestBody(@NonNull Context context) throws IOException {
        // Latency may be null here; how a null value is encoded is left to AdRequestBuilder.
        return new AdRequestBuilder()
                .setAdUnitId(adUnitId)
                .setHandshakeKey(handshakeKey)
                .setAdNetworkId(adNetworkId)
                .setMediationToken(mediationToken)
                .setLatency(latency)
                .toJsonString(context);
    }

    @Override
    protected void onEmptyResponse() {
    }

    @NonNull
    @Override
    protected ApiResponse parseResponse(@NonNull String responseString) throws ResponseException {
        return parseEventResponse(responseString);
    }

    /**
     * Returns the narrower EmptyResponse, so callers of this method need no cast, while
     * parseResponse keeps the ApiResponse signature.
     */
    @NonNull
    protected EmptyResponse parseEventResponse(@NonNull String responseString) throws ResponseException {
        return new EmptyResponse.EmptyResponseBuilder(responseString).build();
    }
}
