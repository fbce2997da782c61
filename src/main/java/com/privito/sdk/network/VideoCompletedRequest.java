/*
 * Reports a finished video ad to the server, sending the ad unit id, handshake key, ad network id
 * and mediation token as a JSON body and parsing the reply as a PlainResponse. The caller supplies
 * the handshake key. prepareBaseJson therefore makes no storage or handshake check, and an empty
 * reply changes no state.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.network.response.PlainResponse;
import com.privito.sdk.network.response.ResponseException;

import java.io.IOException;

/**
 * Request reporting a completed video to the server.
 */
public class VideoCompletedRequest extends AbstractAdRequest<PlainResponse> {

    @NonNull
    private final String adNetworkId;

    @NonNull
    private final String mediationToken;

    @NonNull
    private final String handshakeKey;

    /**
     * The parameter order is handshakeKey, mediationToken, adNetworkId. Because all three are
     * Strings, a swapped call still compiles.
     */
    public VideoCompletedRequest(
            @NonNull final String adPlaceId,
            @NonNull final BannerType adType,
            @NonNull final String handshakeKey,
            @NonNull final String mediationToken,
            @NonNull final String adNetworkId) {
        super(adPlaceId, adType);
        this.handshakeKey = handshakeKey;
        this.adNetworkId = adNetworkId;
        this.mediationToken = mediationToken;
    }

    @Nullable
    @Override
    protected String getEndpoint(@NonNull final Context context) {
        // Null when no endpoint prefix is known for the ad unit.
        return EndpointUrls.getVideoCompletedUrl(adUnitId);
    }

    /**
     * Left empty because the handshake key comes in through the constructor. No do-not-disturb or
     * handshake check is made before sending.
     */
    @Override
    protected void prepareBaseJson(@NonNull final Context context) throws IOException {
    }

    /**
     * An empty reply is ignored, unlike BannerRequest, which sets do-not-disturb on one.
     */
    @Override
    protected void onEmptyResponse() {
    }

    @NonNull
    @Override
    protected String buildRequestBody(@NonNull final Context context) throws IOException {
        return new AbstractAdRequest.AdRequestBuilder()
                .setAdUnitId(adUnitId)
                .setHandshakeKey(handshakeKey)
                .setAdNetworkId(adNetworkId)
                .setMediationToken(mediationToken)
                .toJsonString(context);
    }

    @NonNull
    protected PlainResponse parseResponse(@NonNull final String response) throws ResponseException {
        return new PlainResponse.PlainResponseBuilder(response).build();
    }
}
