/*
 * Performs the handshake for one ad unit. The endpoint includes the device id, and the body is the
 * base JSON plus the banner type. On an OK reply, parseInitResponse may turn on debug logging,
 * records the ad unit's endpoint in EndpointMap and stores any returned settings. HandshakeRequest
 * later checks that stored state for a valid handshake. Only the do-not-disturb flag stops this
 * request from being sent.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.privito.sdk.banner.EndpointMap;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.device.DeviceInfo;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.mraid.internal.MRAIDLog;
import com.privito.sdk.network.response.ApiResponse;
import com.privito.sdk.network.response.ResponseException;
import com.privito.sdk.network.response.SettingsResponse;
import com.privito.sdk.utils.PrivitoLogger;
import com.privito.sdk.vast.util.VASTLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class InitRequest extends AbstractAdRequest {

    InitRequest(@NonNull String adUnitId, @NonNull BannerType type) {
        super(adUnitId, type);
    }

    @Nullable
    @Override
    protected String getEndpoint(@NonNull Context context) {
        // The device id is part of the URL as well as being sent in the device section of the
        // body.
        final String deviceId = DeviceInfo.getInstance(context).getDeviceId().id;
        return EndpointUrls.buildHandshakeUrl(adUnitId, deviceId);
    }

    @Override
    protected void prepareBaseJson(@NonNull Context context) throws IOException {
        // No handshake check here, because this request is what stores the handshake; only
        // do-not-disturb stops it.
        if (storage.isDoNotDisturb()) {
            throw new HandshakeException("DoNotDisturb for <" + adUnitId + ">");
        }
    }

    @NonNull
    @Override
    protected String buildRequestBody(@NonNull Context context) throws IOException {
        return new Builder()
                .setAdUnitId(adUnitId)
                .setType(adType)
                .buildJson(context);
    }

    @NonNull
    @Override
    protected ApiResponse parseResponse(@NonNull String responseString) throws ResponseException {
        return parseInitResponse(responseString);
    }

    @NonNull
    protected SettingsResponse parseInitResponse(@NonNull String responseString) throws ResponseException {
        final SettingsResponse response = new SettingsResponse.SettingsResponseBuilder(responseString).build();
        // Non-OK replies are returned without touching loggers, endpoints or storage.
        if (response.getStatus() == ResponseStatus.OK) {
            // This only ever turns debug mode on. The isDebugMode check skips the three calls when
            // the SDK logger is already in debug mode.
            if (response.isDebug() && !PrivitoLogger.isDebugMode()) {
                PrivitoLogger.setDebugMode(true);
                MRAIDLog.setDebugMode(true);
                VASTLog.setDebugMode(true);
            }

            // Recorded on every OK reply, even one that carries no settings.
            EndpointMap.getInstance().putEndpoint(adUnitId, response.getEndpoint());

            // Null settings leave the previously stored values unchanged.
            if (response.settings != null) {
                storage.set(response.settings);
            }
        }
        return response;
    }

    @Override
    protected void onEmptyResponse() {
    }

    private static final class Builder extends BaseRequestJson {
        @Nullable private BannerType type;

        @NonNull
        private Builder setAdUnitId(@NonNull String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        @NonNull
        private Builder setType(@Nullable BannerType type) {
            this.type = type;
            return this;
        }

        @WorkerThread
        @NonNull
        private String buildJson(@NonNull Context context) throws IOException {
            try {
                return buildBaseJson(context).toString();
            } catch (JSONException exc) {
                throw new IOException(exc);
            }
        }

        @Override
        protected void fillAdPlace(@NonNull Context context, @NonNull JSONObject json) throws JSONException {
            // A null type fails the request body with JSONException.
            if (type == null) {
                throw new JSONException("bannerType is null");
            }
            json.put("type", type);
        }
    }
}
