/*
 * Builds and sends the mediation request for one ad place and parses the reply into a
 * MediationResponse. The overrides supply the pieces of the request. prepareBaseJson gates on
 * handshake and do-not-disturb state in the shared ad unit storage. buildRequestBody serializes
 * the ad place id, handshake key, banner type and size through the nested PayloadBuilder.
 * getEndpoint picks the url. An empty reply sets do-not-disturb in that storage, which makes the
 * next prepareBaseJson throw HandshakeException before any network call.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.network.response.MediationResponse;
import com.privito.sdk.network.response.ResponseException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mediation request for an ad place. Requires a valid handshake.
 */
public class BannerRequest extends AbstractAdRequest<MediationResponse> {

    /**
     * Null is accepted here, but fillAdPlace rejects a null size with a JSONException, so the
     * failure only appears when the body is built.
     */
    @Nullable
    private final BannerSize bannerSize;

    public BannerRequest(@NonNull String adUnitId, @NonNull BannerType adType, @Nullable BannerSize bannerSize) {
        super(adUnitId, adType);
        this.bannerSize = bannerSize;
    }

    @Nullable
    @Override
    protected String getEndpoint(@NonNull Context context) {
        // Null when EndpointUrls knows no endpoint prefix for this ad unit.
        return EndpointUrls.getMediationUrl(adUnitId);
    }

    @Override
    protected void onEmptyResponse() {
        // Puts the ad unit into do-not-disturb, so the next prepareBaseJson call throws before a
        // handshake or request is attempted.
        storage.setDoNotDisturbByEmptyResponse();
    }

    @Override
    protected void prepareBaseJson(@NonNull Context context) throws IOException {
        // Checked first, so a unit already in do-not-disturb fails without triggering a handshake.
        if (storage.isDoNotDisturb()) {
            throw new HandshakeException("DoNotDisturb for <" + adUnitId + ">");
        }
        if (!storage.hasValidHandshake()) {
            // With no valid handshake, the init request runs one on this thread. Both conditions are
            // checked again afterwards because that handshake may fail or may itself turn on
            // do-not-disturb.
            getInitRequest().request(context);
            if (!storage.hasValidHandshake()) {
                throw new HandshakeException("Handshake is empty or expired <" + adUnitId + ">");
            }
            if (storage.isDoNotDisturb()) {
                throw new HandshakeException("DoNotDisturb for <" + adUnitId + ">");
            }
        }
    }

    @NonNull
    @Override
    protected String buildRequestBody(@NonNull Context context) throws IOException {
        // The handshake key is read from storage here, after prepareBaseJson has required a valid
        // handshake. The setter still accepts null.
        return new PayloadBuilder()
                .setAdPlaceId(adUnitId)
                .setHandshakeKey(storage.getHandshakeKey())
                .setBannerType(adType)
                .setBannerSize(bannerSize)
                .buildAdPlace(context);
    }

    @NonNull
    protected MediationResponse parseResponse(@NonNull String response) throws ResponseException {
        return new MediationResponse.MediationResponseBuilder(response).build();
    }

    /**
     * Builds the JSON body of the mediation request.
     */
    private static final class PayloadBuilder extends AbstractAdRequest.HandshakeRequestBase {

        @Nullable
        private BannerSize bannerSize;

        @Nullable
        private BannerType bannerType;

        @NonNull
        private PayloadBuilder setAdPlaceId(@NonNull final String adPlaceId) {
            this.adUnitId = adPlaceId;
            return this;
        }

        @NonNull
        private PayloadBuilder setHandshakeKey(@Nullable final String handshakeKey) {
            this.handshakeKey = handshakeKey;
            return this;
        }

        @NonNull
        private PayloadBuilder setBannerSize(@Nullable final BannerSize bannerSize) {
            this.bannerSize = bannerSize;
            return this;
        }

        @NonNull
        private PayloadBuilder setBannerType(@Nullable final BannerType bannerType) {
            this.bannerType = bannerType;
            return this;
        }

        @WorkerThread
        @NonNull
        private String buildAdPlace(@NonNull final Context context) throws IOException {
            try {
                // Any JSONException raised while building the JSON is rethrown as an IOException,
                // so callers see a single failure type for network and payload errors.
                return buildBaseJson(context).toString();
            } catch (final JSONException exception) {
                throw new IOException(exception);
            }
        }

        @Override
        protected void fillAdPlace(@NonNull final Context context,
                                   @NonNull final JSONObject adPlaceJson) throws JSONException {
            // Both size and type are required. A missing one is reported as JSONException, the
            // only checked exception this override may throw.
            if (bannerSize == null) {
                throw new JSONException("bannerSize is null");
            }
            if (bannerType == null) {
                throw new JSONException("bannerType is null");
            }

            // The size entry is computed by RequestJsonBuilder from the context, size and type. It
            // is the only key this override adds to the ad place object.
            adPlaceJson.put("size", RequestJsonBuilder.adSizeJson(context, bannerSize, bannerType));
        }

    }

}
