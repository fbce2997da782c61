/*
 * Base for every parsed server reply, holding a status, an optional message and an optional
 * handshake token. ResponseBuilder parses the raw string in its constructor and rejects bad input
 * early. build then checks the same rules again and hands the checked parts to create, which each
 * subclass builder implements to construct its own response type.
 */
package com.privito.sdk.network.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.banner.ExpiringToken;
import com.privito.sdk.mediation.ResponseStatus;

import org.json.JSONException;
import org.json.JSONObject;

import static com.privito.sdk.mediation.ResponseStatus.EMPTY;
import static com.privito.sdk.mediation.ResponseStatus.ERROR;
import static com.privito.sdk.mediation.ResponseStatus.OK;

public abstract class ApiResponse {

    @NonNull
    private final ResponseStatus status;

    @Nullable
    private final String message;

    @Nullable
    private final ExpiringToken handshake;

    ApiResponse(@NonNull ResponseStatus status, @Nullable String message, @Nullable ExpiringToken handshake) {
        this.status = status;
        this.message = message;
        this.handshake = handshake;
    }

    @NonNull
    public ResponseStatus getStatus() {
        return status;
    }

    @Nullable
    public ExpiringToken getHandshake() {
        return handshake;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    static abstract class ResponseBuilder<T> {

        @NonNull
        final JSONObject json;

        @Nullable
        ResponseStatus status;
        @Nullable
        ExpiringToken.Builder handshake;
        @Nullable
        String message;

        ResponseBuilder(@NonNull String responseString) throws ResponseException {
            try {
                json = new JSONObject(responseString);
                // With a null fallback, a missing "status" reaches parse as null rather than as a
                // string.
                status = ResponseStatus.parse(json.optString("status", null));
                if (json.optJSONObject("handshake") != null) {
                    handshake = new ExpiringToken.Builder(json.optJSONObject("handshake"));
                }
                message = json.optString("message", null);
            } catch (JSONException e) {
                // Wraps the JSON error together with the raw response text so the failing payload
                // shows up in the exception.
                throw new ResponseException("Couldn't parse response: [" + responseString + "]", e);
            }
            if (status == null) {
                throw new ResponseException("Received response with [unknown] status");
            }
            // OK and EMPTY replies must carry a handshake object; an ERROR reply may leave it out.
            if ((status == OK || status == EMPTY) && handshake == null) {
                throw new ResponseException("Response haven't: [handshake]");
            }
        }

        public T build() {
            if (status == null) {
                throw new IllegalStateException();
            }
            if (status == ERROR) {
                // An ERROR response never exposes a handshake, even when the JSON contained one.
                handshake = null;
            }
            if ((status == OK || status == EMPTY) && handshake == null) {
                throw new IllegalStateException();
            }
            // The handshake builder is only built after every status check has passed; create
            // receives null when no handshake remains.
            return create(status, message, handshake != null ? handshake.build() : null);
        }

        abstract protected T create(@NonNull ResponseStatus status,
                                    @Nullable String message,
                                    @Nullable ExpiringToken handshake);
    }
}
