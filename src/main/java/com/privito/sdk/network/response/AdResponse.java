/*
 * Parses the reply to an ad request into an AdResponse. AdResponseBuilder first lets the shared
 * ResponseBuilder read status, message and handshake, then picks up the "ad" command, the
 * "adPlaceSettings" object and the mediation token. The base build then calls create, which
 * assembles the result. Ad parameters are kept only when the command is SHOW_AD and carries a
 * params object; every other shape yields an empty map.
 */
package com.privito.sdk.network.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.banner.ExpiringToken;
import com.privito.sdk.mediation.ResponseStatus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AdResponse extends ApiResponse {

    @Nullable
    private String mediationToken;

    @NonNull
    private final Map<String, String> adParams;

    @NonNull
    private final AdSettings placeSettings;

    public AdResponse(@NonNull ResponseStatus status, @Nullable String message,
                      @Nullable ExpiringToken handshake,
                      @Nullable String mediationToken,
                      @NonNull Map<String, String> params,
                      @NonNull AdSettings placeSettings) {
        super(status, message, handshake);
        this.mediationToken = mediationToken;
        // Wrapped read-only so callers of getAdParams cannot change the parsed parameters.
        this.adParams = Collections.unmodifiableMap(params);
        this.placeSettings = placeSettings;
    }

    @NonNull
    public Map<String, String> getAdParams() {
        return adParams;
    }

    private static class AdCommand {

        @NonNull
        private final Map<String, String> params;

        private AdCommand(@NonNull Map<String, String> params) {
            this.params = Collections.unmodifiableMap(params);
        }

        private static class AdData {

            @NonNull
            private final Map<String, String> params;

            private AdData(@NonNull Map<String, String> params) {
                this.params = Collections.unmodifiableMap(params);
            }

            private static class AdDataBuilder {

                @Nullable
                private Map<String, String> params = new HashMap<>();

                /**
                 * Copies every top-level key of params as a string through optString, so
                 * {"w":320,"ok":true} becomes w="320" and ok="true", and a nested object ends up
                 * as its JSON text.
                 */
                public AdDataBuilder(@NonNull JSONObject json) {
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        params.put(key, json.optString(key));
                    }
                }

                @NonNull
                private AdData build() {
                    if (params == null) {
                        params = Collections.emptyMap();
                    }
                    return new AdData(params);
                }
            }
        }

        private static class CommandBuilder {

            @Nullable
            private String command;
            @Nullable
            private AdData.AdDataBuilder data;

            private CommandBuilder(@NonNull JSONObject json) {
                // A missing "command" never matches SHOW_AD in build, so it leads to an empty
                // parameter map.
                command = json.optString("command");
                if (json.optJSONObject("params") != null) {
                    data = new AdData.AdDataBuilder(json.optJSONObject("params"));
                }
            }

            @NonNull
            private AdCommand build() {
                // The match ignores case, so {"command":"show_ad","params":{"id":"7"}} gives id=7,
                // while "command":"HIDE" or a missing params object gives an empty map.
                return data == null || !"SHOW_AD".equalsIgnoreCase(command) ? new AdCommand(Collections.<String, String>emptyMap())
                        : new AdCommand(data.build().params);
            }
        }
    }

    public static class AdResponseBuilder extends ResponseBuilder<AdResponse> {

        @Nullable
        private String mediationToken;
        @Nullable
        private AdCommand.CommandBuilder adCommand;
        @Nullable
        private AdSettings.Builder placeSettings;

        public AdResponseBuilder(@NonNull String responseString) throws ResponseException {
            super(responseString);
            // Subclass fields are filled only after super returns, so by this point the base
            // constructor's status and handshake checks have already passed or thrown.
            if (json.optJSONObject("ad") != null) {
                adCommand = new AdCommand.CommandBuilder(json.optJSONObject("ad"));
            }
            if (json.optJSONObject("adPlaceSettings") != null) {
                placeSettings = new AdSettings.Builder(json.optJSONObject("adPlaceSettings"));
            }
            mediationToken = json.optString("mediationToken");
        }

        @NonNull
        @Override
        protected AdResponse create(@NonNull ResponseStatus status, @Nullable String message, @Nullable ExpiringToken handshake) {
            // Without an "adPlaceSettings" object, the defaults of an empty AdSettings.Builder
            // apply: refresh -1, delay 0, native video off.
            if (placeSettings == null) {
                placeSettings = new AdSettings.Builder();
            }
            // A missing "ad" object and a command other than SHOW_AD both end as an empty
            // parameter map here.
            return new AdResponse(
                    status,
                    message,
                    handshake,
                    mediationToken,
                    adCommand == null ? Collections.<String, String>emptyMap() : adCommand.build().params,
                    placeSettings.build()
            );
        }
    }

}
