package com.privito.sdk.network.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.banner.ExpiringToken;
import com.privito.sdk.mediation.ResponseStatus;

/**
 * Tracking reply with only the common fields. Status and handshake rules come from
 * ApiResponse.ResponseBuilder.
 */
public class TrackingResponse extends ApiResponse {

    private TrackingResponse(@NonNull ResponseStatus status, @Nullable String message, @Nullable ExpiringToken handshake) {
        super(status, message, handshake);
    }

    public static class TrackingResponseBuilder extends ResponseBuilder<TrackingResponse> {

        public TrackingResponseBuilder(@NonNull String responseString) throws ResponseException {
            super(responseString);
        }

        @NonNull
        @Override
        protected TrackingResponse create(@NonNull ResponseStatus status, @Nullable String message, @Nullable ExpiringToken handshake) {
            return new TrackingResponse(status, message, handshake);
        }
    }
}
