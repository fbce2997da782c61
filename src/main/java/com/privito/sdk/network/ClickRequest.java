/*
 * Reports a click for one ad unit by supplying the three pieces AbstractAdRequest needs: the
 * endpoint URL, a JSON body built from the constructor's values, and a parser that turns the reply
 * into a BasicResponse. The three ids are kept in final fields from construction and are only read
 * when the body is built.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.network.response.ApiResponse;
import com.privito.sdk.network.response.BasicResponse;
import com.privito.sdk.network.response.ResponseException;

import java.io.IOException;

/**
 * Posts the handshake key, ad network id and mediation token to the click endpoint of an ad unit.
 * The reply is parsed as a BasicResponse.
 */
public class ClickRequest extends AbstractAdRequest {

    @NonNull
    private final String handshakeKey;
    @NonNull
    private final String adNetworkId;
    @NonNull
    private final String mediationToken;

    /**
     * The last three parameters are all Strings, in the order handshakeKey, mediationToken,
     * adNetworkId, which differs from the field order, so a caller that swaps two of them still
     * compiles.
     */
    public ClickRequest(@NonNull String adUnitId,
                        @NonNull BannerType type,
                        @NonNull String handshakeKey,
                        @NonNull String mediationToken,
                        @NonNull String adNetworkId) {
        super(adUnitId, type);
        this.handshakeKey = handshakeKey;
        this.adNetworkId = adNetworkId;
        this.mediationToken = mediationToken;
    }

    @Nullable
    @Override
    protected String getEndpoint(@NonNull Context context) {
        // The URL depends only on the ad unit id; the context is not used here.
        return EndpointUrls.getClickUrl(adUnitId);
    }

    /**
     * No do-not-disturb or handshake check is made before sending.
     */
    @Override
    protected void prepareBaseJson(@NonNull Context context) throws IOException {
    }

    @NonNull
    @Override
    protected String buildRequestBody(@NonNull Context context) throws IOException {
        // AdRequestBuilder serializes the ad unit id and the three constructor values with the
        // given context; an IOException from it propagates out of this method.
        return new AdRequestBuilder()
                .setAdUnitId(adUnitId)
                .setHandshakeKey(handshakeKey)
                .setAdNetworkId(adNetworkId)
                .setMediationToken(mediationToken)
                .toJsonString(context);
    }

    /**
     * An empty reply needs no handling.
     */
    @Override
    protected void onEmptyResponse() {
    }

    @NonNull
    @Override
    protected ApiResponse parseResponse(@NonNull String responseString) throws ResponseException {
        return parseClickResponse(responseString);
    }

    /**
     * Kept separate and protected with the narrower BasicResponse type; parseResponse returns
     * whatever this builds, and a ResponseException from the builder reaches the caller unchanged.
     */
    @NonNull
    protected BasicResponse parseClickResponse(@NonNull String responseString) throws ResponseException {
        return new BasicResponse.BasicResponseBuilder(responseString).build();
    }
}
