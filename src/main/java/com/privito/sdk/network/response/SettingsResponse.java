/*
 * Parses the SDK settings reply: an optional endpoint plus a "settings" object whose sections each
 * get their own builder (debug flag, do-not-disturb, in-feed positioning, ad pool, in-feed pool
 * capacity and cooldowns). SettingsResponseBuilder reads these after the base constructor has
 * checked status and handshake. build then runs create, which builds each section that was present
 * and leaves absent ones null. The endpoint is kept only for OK responses.
 */
package com.privito.sdk.network.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.privito.sdk.banner.CapacityConfig;
import com.privito.sdk.banner.Expiration;
import com.privito.sdk.banner.ExpiringToken;
import com.privito.sdk.banner.PositionStrategy;
import com.privito.sdk.mediation.ResponseStatus;

import org.json.JSONObject;

import static com.privito.sdk.mediation.ResponseStatus.OK;

public class SettingsResponse extends ApiResponse {

    @Nullable
    private final String endpoint;

    @Nullable
    public final Settings settings;

    @VisibleForTesting
    SettingsResponse(@NonNull ResponseStatus status,
                     @Nullable String message,
                     @Nullable ExpiringToken handshake,
                     @Nullable String endpoint,
                     @Nullable Settings settings) {
        super(status, message, handshake);
        this.endpoint = endpoint;
        this.settings = settings;
    }

    @Nullable
    public String getEndpoint() {
        return endpoint;
    }

    /**
     * False both when no settings object arrived and when it had no DEBUG key.
     */
    public boolean isDebug() {
        return settings != null && settings.debug;
    }

    public static class Settings {

        /**
         * Private, and read only through isDebug on the enclosing response.
         */
        private final boolean debug;
        @Nullable
        public final PositionStrategy inFeed;
        @Nullable
        public final Expiration doNotDisturb;
        /**
         * Fully qualified because this package has its own AdSettings class with the same simple
         * name.
         */
        @Nullable
        public final com.privito.sdk.banner.AdSettings adPool;
        @Nullable
        public final CapacityConfig adPoolInFeed;
        @Nullable
        public final Cooldown cooldown;

        Settings(boolean debug,
                 @Nullable Expiration doNotDisturb,
                 @Nullable PositionStrategy inFeed,
                 @Nullable com.privito.sdk.banner.AdSettings adPool,
                 @Nullable CapacityConfig adPoolInFeed,
                 @Nullable Cooldown cooldown) {
            this.debug = debug;
            this.doNotDisturb = doNotDisturb;
            this.inFeed = inFeed;
            this.adPool = adPool;
            this.adPoolInFeed = adPoolInFeed;
            this.cooldown = cooldown;
        }

        /**
         * Durations in milliseconds; a null field means no usable value was supplied for that
         * event.
         */
        @VisibleForTesting
        public final static class Cooldown {

            @Nullable
            @VisibleForTesting
            public Long impression;
            @Nullable
            @VisibleForTesting
            public Long click;
            @Nullable
            @VisibleForTesting
            public Long responseEmpty;
            @Nullable
            @VisibleForTesting
            public Long responseError;

            /**
             * Only the builder constructs instances, yet the fields themselves stay public and
             * mutable.
             */
            private Cooldown(@Nullable Long impression,
                             @Nullable Long click,
                             @Nullable Long responseEmpty,
                             @Nullable Long responseError) {
                this.impression = impression;
                this.click = click;
                this.responseEmpty = responseEmpty;
                this.responseError = responseError;
            }

            @VisibleForTesting
            final static class CooldownBuilder {

                @Nullable
                private Long impression;
                @Nullable
                private Long click;
                @Nullable
                private Long responseEmpty;
                @Nullable
                private Long responseError;

                /**
                 * With no JSON, every field stays null, so build gives a Cooldown whose values are
                 * all null.
                 */
                @SuppressWarnings("WeakerAccess")
                @VisibleForTesting
                CooldownBuilder() { }

                // Values arrive in seconds and are stored in milliseconds
                @VisibleForTesting
                CooldownBuilder(@NonNull final JSONObject json) {
                    // An explicit -1 reads as absent, like a missing key. Multiplying by 1000L
                    // makes the product a long, so 30 becomes 30000 and large second counts do not
                    // overflow int.
                    if (json.optInt("impression", -1) != -1) {
                        this.impression = json.optInt("impression") * 1000L;
                    }
                    if (json.optInt("click", -1) != -1) {
                        this.click = json.optInt("click") * 1000L;
                    }
                    if (json.optInt("responseEmpty", -1) != -1) {
                        this.responseEmpty = json.optInt("responseEmpty") * 1000L;
                    }
                    if (json.optInt("responseError", -1) != -1) {
                        this.responseError = json.optInt("responseError") * 1000L;
                    }
                }

                @NonNull
                @VisibleForTesting
                Cooldown build() {
                    // Negative values other than -1 get past the constructor; for example
                    // "impression":-5 becomes -5000 and is cleared to null here, while zero is
                    // kept.
                    if (impression != null && impression < 0) {
                        impression = null;
                    }
                    if (click != null && click < 0) {
                        click = null;
                    }
                    if (responseEmpty != null && responseEmpty < 0) {
                        responseEmpty = null;
                    }
                    if (responseError != null && responseError < 0) {
                        responseError = null;
                    }
                    return new Cooldown(impression, click, responseEmpty, responseError);
                }
            }
        }

        private final static class SettingsBuilder {

            @Nullable
            private Boolean debug;
            @Nullable
            private Expiration.Builder doNotDisturb;
            @Nullable
            private PositionStrategy.Builder inFeed;
            @Nullable
            private com.privito.sdk.banner.AdSettings.AdSettingsBuilder adPool;
            @Nullable
            private CapacityConfig.Builder adPoolInFeed;
            @Nullable
            private Cooldown.CooldownBuilder cooldown;

            /**
             * Keys at this level are upper case, unlike the camelCase keys inside COOLDOWN.
             */
            private SettingsBuilder(@NonNull JSONObject json) {
                // Presence alone turns debug on, so "DEBUG": false still sets it to true.
                if (json.has("DEBUG")) {
                    debug = true;
                }
                // An object value configures an expiration from its fields; any other value under
                // the key, even false, makes do-not-disturb permanent.
                if (json.optJSONObject("DO_NOT_DISTURB") != null) {
                    doNotDisturb = new Expiration.Builder(json.optJSONObject("DO_NOT_DISTURB"));
                } else if (json.has("DO_NOT_DISTURB")) {
                    doNotDisturb = new Expiration.Builder().setPermanent(true);
                }
                // Each remaining section is read only when its value is a JSON object; values of
                // other types are ignored and leave the section null.
                if (json.optJSONObject("IN_FEED") != null) {
                    inFeed = new PositionStrategy.Builder(json.optJSONObject("IN_FEED"));
                }
                if (json.optJSONObject("AD_POOL") != null) {
                    adPool = new com.privito.sdk.banner.AdSettings.AdSettingsBuilder(json.optJSONObject("AD_POOL"));
                }
                if (json.optJSONObject("AD_POOL_IN_FEED") != null) {
                    adPoolInFeed = new CapacityConfig.Builder(json.optJSONObject("AD_POOL_IN_FEED"));
                }
                if (json.optJSONObject("COOLDOWN") != null) {
                    cooldown = new Cooldown.CooldownBuilder(json.optJSONObject("COOLDOWN"));
                }
            }

            private Settings build() {
                // Sections that were absent stay null in Settings, so callers must null-check each
                // public field.
                if (debug == null) {
                    debug = false;
                }
                // Argument order differs from field declaration order: doNotDisturb comes before
                // inFeed, as the Settings constructor expects.
                return new Settings(
                        debug,
                        doNotDisturb == null ? null : doNotDisturb.build(),
                        inFeed == null ? null : inFeed.build(),
                        adPool == null ? null : adPool.build(),
                        adPoolInFeed == null ? null : adPoolInFeed.build(),
                        cooldown == null ? null : cooldown.build()
                );
            }
        }
    }

    /**
     * Reads "endpoint" and "settings" on top of what ResponseBuilder parses; the sections are only
     * built once build calls create.
     */
    public static class SettingsResponseBuilder extends ResponseBuilder<SettingsResponse> {

        @Nullable
        private String endpoint;
        @Nullable
        private Settings.SettingsBuilder settings;

        public SettingsResponseBuilder(@NonNull String responseString) throws ResponseException {
            super(responseString);
            this.endpoint = json.optString("endpoint");
            // Without a "settings" object the response carries null settings and isDebug reports
            // false.
            if (json.optJSONObject("settings") != null) {
                settings = new Settings.SettingsBuilder(json.optJSONObject("settings"));
            }
        }

        @Override
        protected SettingsResponse create(@NonNull ResponseStatus status,
                                          @Nullable String message,
                                          @Nullable ExpiringToken handshake) {
            // Any status other than OK clears the endpoint, while settings are still built for the
            // other statuses.
            if (status != OK) {
                endpoint = null;
            }
            return new SettingsResponse(
                    status,
                    message,
                    handshake,
                    endpoint,
                    settings != null ? settings.build() : null
            );
        }
    }

}
