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
public class VastAdRequest extends AbstractAdRequest<PlainResponse> {

    @NonNull
    private final String viewerId;

    @NonNull
    private final String sessionId;

    @NonNull
    private final String videoId;

    /**
     * The parameter order is videoId, sessionId, viewerId. Because all three are Strings, a
     * swapped call still compiles.
     */
    public VastAdRequest(
            @NonNull final String adPlaceId,
            @NonNull final BannerType adType,
            @NonNull final String videoId,
            @NonNull final String sessionId,
            @NonNull final String viewerId) {
        super(adPlaceId, adType);
        this.videoId = videoId;
        this.viewerId = viewerId;
        this.sessionId = sessionId;
    }

    @Nullable
    @Override
    protected String getEndpoint(@NonNull final Context context) {
        return EndpointUrls.getVideoCompletedUrl(adUnitId);
    }

    /**
     * Left empty on purpose: this report is sent without a handshake or do-not-disturb check,
     * unlike BannerRequest.
     */
    @Override
    protected void prepareBaseJson(@NonNull final Context context) throws IOException {
    }

    /**
     * An empty reply changes no stored state here.
     */
    @Override
    protected void onEmptyResponse() {
    }

    @NonNull
    @Override
    protected String buildRequestBody(@NonNull final Context context) throws IOException {
        // The generic builder fields carry the report ids: videoId goes into the handshake-key
        // field, viewerId into the ad-network-id field and sessionId into the mediation-token
        // field. Swapping them changes the JSON key each id is sent under.
        return new AbstractAdRequest.AdRequestBuilder()
                .setAdUnitId(adUnitId)
                .setHandshakeKey(videoId)
                .setAdNetworkId(viewerId)
                .setMediationToken(sessionId)
                .toJsonString(context);
    }

    @NonNull
    protected PlainResponse parseResponse(@NonNull final String response) throws ResponseException {
        return new PlainResponse.PlainResponseBuilder(response).build();
    }
}
