/*
 * Reports a mediation adapter's status for one ad unit to the server and reads back a tracking
 * response. The constructor captures every value, and buildRequestBody copies them into the
 * private Builder, which checks them and appends them to the base JSON from HandshakeRequestBase.
 * The handshake key sent is the one passed in, not one read from storage. prepareBaseJson is
 * empty, so neither a stored handshake nor a do-not-disturb flag is checked before sending. Failed
 * checks and JSON errors both surface as IOException from buildRequestBody.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.Latency;
import com.privito.sdk.network.response.ApiResponse;
import com.privito.sdk.network.response.ResponseException;
import com.privito.sdk.network.response.TrackingResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterStatusRequest extends AbstractAdRequest {
    @NonNull private final AdapterStatus status;
    @NonNull private final String adapterToken;
    @NonNull private final String handshakeKey;
    @NonNull private final String adNetworkId;
    /**
     * Optional. When null, the latency key is left out of the request body rather than sent as
     * JSON null.
     */
    @Nullable private final Latency latency;

    public AdapterStatusRequest(@NonNull String adUnitId,
                                @NonNull BannerType type,
                                @NonNull String handshakeKey,
                                @NonNull String adapterToken,
                                @NonNull String adNetworkId,
                                @NonNull AdapterStatus status,
                                @Nullable Latency latency) {
        super(adUnitId, type);
        this.adNetworkId = adNetworkId;
        this.handshakeKey = handshakeKey;
        this.adapterToken = adapterToken;
        this.status = status;
        this.latency = latency;
    }

    @Nullable
    @Override
    protected String getEndpoint(@NonNull Context context) {
        // The report URL is derived from the ad unit id alone; the context is not used.
        return EndpointUrls.getReportClientAdUrl(adUnitId);
    }

    /**
     * Left empty. Unlike HandshakeRequest, this request needs no valid stored handshake and is not
     * blocked by do-not-disturb.
     */
    @Override
    protected void prepareBaseJson(@NonNull Context context) throws HandshakeException {
    }

    @NonNull
    @Override
    protected String buildRequestBody(@NonNull Context context) throws IOException {
        // Every setter runs before buildJson, so the checks in buildJson see exactly the values
        // captured by the constructor.
        return new Builder()
                .setAdUnitId(adUnitId)
                .setHandshakeKey(handshakeKey)
                .setAdNetworkId(adNetworkId)
                .setStatus(status)
                .setAdapterToken(adapterToken)
                .setLatency(latency)
                .buildJson(context);
    }

    /**
     * An empty reply is accepted with no further action.
     */
    @Override
    protected void onEmptyResponse() {
    }

    @NonNull
    @Override
    protected ApiResponse parseResponse(@NonNull String responseString) throws ResponseException {
        return parseTrackingResponse(responseString);
    }

    @NonNull
    protected TrackingResponse parseTrackingResponse(@NonNull String responseString) throws ResponseException {
        // Returns the narrower TrackingResponse so callers of this method need no cast, while
        // parseResponse keeps the ApiResponse signature.
        return new TrackingResponse.TrackingResponseBuilder(responseString).build();
    }

    /**
     * Holds the values as nullable fields so buildJson can reject missing ones. adUnitId and
     * handshakeKey are fields inherited from HandshakeRequestBase.
     */
    private static final class Builder extends AbstractAdRequest.HandshakeRequestBase {
        @Nullable private String adNetworkId;
        @Nullable private AdapterStatus status;
        @Nullable private String adapterToken;
        @Nullable private Latency latency;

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
        private Builder setAdNetworkId(@Nullable String adNetworkId) {
            this.adNetworkId = adNetworkId;
            return this;
        }

        @NonNull
        private Builder setStatus(@Nullable AdapterStatus status) {
            this.status = status;
            return this;
        }

        @NonNull
        private Builder setAdapterToken(@Nullable String adapterToken) {
            this.adapterToken = adapterToken;
            return this;
        }

        @NonNull
        private Builder setLatency(@Nullable Latency latency) {
            this.latency = latency;
            return this;
        }

        @WorkerThread
        @NonNull
        private String buildJson(@NonNull Context context) throws IOException {
            // TextUtils.isEmpty treats an empty string like null: an adNetworkId of "" fails here
            // before any JSON is built.
            if (TextUtils.isEmpty(adNetworkId)) {
                throw new IOException("adNetworkId is null");
            }
            if (status == null) {
                throw new IOException("status is null");
            }
            // The adapter token is reported as mediationToken in this message because that is the
            // JSON key it is written under below.
            if (TextUtils.isEmpty(adapterToken)) {
                throw new IOException("mediationToken is null");
            }
            try {
                final JSONObject json = buildBaseJson(context);
                json.put("adNetworkId", adNetworkId);
                // The enum constant's declared name is sent as a plain string.
                json.put("adapterStatus", status.name());
                json.put("mediationToken", adapterToken);
                // org.json removes a key when put is given null, so a null latency leaves no
                // latency entry in the body.
                json.put("latency", latency == null ? null : latency.asJson());
                return json.toString();
            } catch (JSONException exc) {
                // Wrapping keeps buildRequestBody's single failure type, IOException.
                throw new IOException(exc);
            }
        }
    }
}
