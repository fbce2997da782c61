/*
 * Carries only the common status, message and handshake. EmptyResponseBuilder takes all parsing
 * and status checks from ResponseBuilder and only constructs the instance in create.
 */
package com.privito.sdk.network.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.banner.ExpiringToken;
import com.privito.sdk.mediation.ResponseStatus;

public class EmptyResponse extends ApiResponse {

    /**
     * With this constructor private, EmptyResponseBuilder is the only way to get an instance, so
     * each one has passed the status and handshake rules.
     */
    private EmptyResponse(@NonNull ResponseStatus status, @Nullable String message, @Nullable ExpiringToken handshake) {
        super(status, message, handshake);
    }

    public static class EmptyResponseBuilder extends ResponseBuilder<EmptyResponse> {

        public EmptyResponseBuilder(@NonNull String responseString) throws ResponseException {
            super(responseString);
        }

        @NonNull
        @Override
        protected EmptyResponse create(@NonNull ResponseStatus status, @Nullable String message, @Nullable ExpiringToken handshake) {
            return new EmptyResponse(status, message, handshake);
        }
    }
}
