/*
 * Requests an ad for one ad unit. prepareBaseJson refuses to proceed unless a valid handshake is
 * stored, running the init request when needed. buildRequestBody reads the handshake key from
 * storage when it runs and passes it, with size, type, token and request data, to the private
 * Builder. The Builder rejects an empty request payload or token and writes the ad size through
 * fillAdPlace. Replies are parsed into AdResponse, the type BannerLoader casts the result to.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.network.response.AdResponse;
import com.privito.sdk.network.response.ApiResponse;
import com.privito.sdk.network.response.ResponseException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class HandshakeRequest extends AbstractAdRequest {
    /**
     * BannerLoader passes its session UUID into this field.
     */
    @NonNull private final String mediationToken;
    /**
     * Nullable in the constructor but required for the body: fillAdPlace throws when it is null.
     */
    @Nullable private final BannerSize bannerSize;
    @NonNull private final String requestData;

    HandshakeRequest(@NonNull String adUnitId,
                     @NonNull BannerType type,
                     @Nullable BannerSize bannerSize,
                     @NonNull String mediationToken,
                     @NonNull String requestData) {
        super(adUnitId, type);
        this.bannerSize = bannerSize;
        this.mediationToken = mediationToken;
        this.requestData = requestData;
    }

    @Nullable
    @Override
    protected String getEndpoint(@NonNull Context context) {
        return EndpointUrls.getAdUrl(adUnitId);
    }

    /**
     * Refuses to send while do-not-disturb is set. If the stored handshake is missing or expired,
     * the init request runs once and both conditions are read again. A state that is still
     * invalid, or do-not-disturb now set, aborts with HandshakeException.
     */
    @Override
    protected void prepareBaseJson(@NonNull Context context) throws IOException {
        if (storage.isDoNotDisturb()) {
            throw new HandshakeException("DoNotDisturb for <" + adUnitId + ">");
        }
        if (!storage.hasValidHandshake()) {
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
        return new HandshakeRequest.Builder()
                .setAdUnitId(adUnitId)
                .setHandshakeKey(storage.getHandshakeKey())
                .setBannerType(adType)
                .setBannerSize(bannerSize)
                .setMediationToken(mediationToken)
                .setRequestData(requestData)
                .buildJson(context);
    }

    @Override
    protected void onEmptyResponse() {
    }

    @NonNull
    @Override
    protected ApiResponse parseResponse(@NonNull String responseString) throws ResponseException {
        return parseHandshakeResponse(responseString);
    }

    @NonNull
    protected AdResponse parseHandshakeResponse(@NonNull String responseString) throws ResponseException {
        // Returns the concrete AdResponse so callers of this method can read ad parameters without
        // casting.
        return new AdResponse.AdResponseBuilder(responseString).build();
    }

    /**
     * Adds the request payload, token and ad size to the base handshake JSON. adUnitId and
     * handshakeKey are fields inherited from HandshakeRequestBase.
     */
    private static final class Builder extends HandshakeRequestBase {

        @Nullable private String requestData;
        @Nullable private String mediationToken;
        @Nullable private BannerSize bannerSize;
        @Nullable private BannerType bannerType;

        @NonNull
        private Builder setAdUnitId(@NonNull String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        @NonNull
        private Builder setHandshakeKey(@Nullable String handshakeKey) {
            this.handshakeKey = handshakeKey;
            return this;
        }

        @NonNull
        private Builder setRequestData(@Nullable String requestData) {
            this.requestData = requestData;
            return this;
        }

        @NonNull
        private Builder setMediationToken(@Nullable String mediationToken) {
            this.mediationToken = mediationToken;
            return this;
        }

        @NonNull
        private Builder setBannerSize(@Nullable BannerSize bannerSize) {
            this.bannerSize = bannerSize;
            return this;
        }

        @NonNull
        private Builder setBannerType(@Nullable BannerType bannerType) {
            this.bannerType = bannerType;
            return this;
        }

        @WorkerThread
        @NonNull
        private String buildJson(@NonNull Context context) throws IOException {
            // An empty string counts as missing, so a request payload of "" fails with IOException
            // before the base JSON is built.
            if (TextUtils.isEmpty(requestData)) {
                throw new IOException("requestData is null");
            }
            if (TextUtils.isEmpty(mediationToken)) {
                throw new IOException("mediationToken is null");
            }
            try {
                final JSONObject json = buildBaseJson(context);
                json.put("requestData", requestData);
                json.put("mediationToken", mediationToken);
                return json.toString();
            } catch (JSONException exc) {
                throw new IOException(exc);
            }
        }

        @Override
        protected void fillAdPlace(@NonNull Context context, @NonNull JSONObject json) throws JSONException {
            // A missing size or type is reported as JSONException, the exception type this hook
            // declares.
            if (bannerSize == null) {
                throw new JSONException("bannerSize is null");
            }
            if (bannerType == null) {
                throw new JSONException("bannerType is null");
            }
            // The size object is computed from the screen for interstitials and turned to
            // landscape for video; see adSizeJson.
            json.put("size", RequestJsonBuilder.adSizeJson(context, bannerSize, bannerType));
        }
    }
}
