/*
 * A response type with no fields beyond status, message and handshake. Its builder reuses all
 * parsing and checks from ResponseBuilder and only supplies the constructor through create.
 */
package com.privito.sdk.network.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.banner.ExpiringToken;
import com.privito.sdk.mediation.ResponseStatus;

public class BasicResponse extends ApiResponse {

    /**
     * Private, so instances come only from BasicResponseBuilder after the base checks.
     */
    private BasicResponse(@NonNull ResponseStatus status, @Nullable String message, @Nullable ExpiringToken handshake) {
        super(status, message, handshake);
    }

    public static class BasicResponseBuilder extends ResponseBuilder<BasicResponse> {

        public BasicResponseBuilder(@NonNull String responseString) throws ResponseException {
            super(responseString);
        }

        @NonNull
        @Override
        protected BasicResponse create(@NonNull ResponseStatus status, @Nullable String message, @Nullable ExpiringToken handshake) {
            return new BasicResponse(status, message, handshake);
        }
    }
}
