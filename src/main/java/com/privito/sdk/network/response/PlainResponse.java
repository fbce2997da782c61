/*
 * Gives responses that need only a status, an error and a handshake token a concrete ApiResponse
 * type with no extra fields. Its builder passes the raw string to ResponseBuilder, and create just
 * wraps the three values, adding no parsing or checks of its own.
 */
package com.privito.sdk.network.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.banner.ExpiringToken;
import com.privito.sdk.mediation.ResponseStatus;

public class PlainResponse extends ApiResponse {

	private PlainResponse(@NonNull ResponseStatus status, @Nullable String error, @Nullable ExpiringToken handshake) {
		super(status, error, handshake);
	}

	public static class PlainResponseBuilder extends ResponseBuilder<PlainResponse> {
		public PlainResponseBuilder(@NonNull String responseString) throws ResponseException {
			super(responseString);
		}

		@NonNull
		@Override
		protected PlainResponse create(@NonNull ResponseStatus status, @Nullable String error, @Nullable ExpiringToken handshake) {
			return new PlainResponse(status, error, handshake);
		}
	}
}
