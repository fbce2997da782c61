/*
 * Holds immutable AdColony settings built from two builders. ServerArgs come from the server
 * parameter map (appid, zoneid and a comma-separated allZoneIds) and are validated on build.
 * LocalArgs carry the store and version, with defaults "google" and "1.0". Args.Builder joins the
 * two and puts an empty builder in place of any part not set, so building without server
 * parameters always fails.
 */
package com.privito.sdk.mediation.adcolony;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.privito.sdk.mediation.InvalidConfigurationException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class Args {

    static class Builder {

        @Nullable
        private ServerArgs.Builder serverArgs;
        @Nullable
        private LocalArgs.Builder localArgs;

        @NonNull
        Builder setServerArgs(@Nullable ServerArgs.Builder serverArgs) {
            this.serverArgs = serverArgs;
            return this;
        }

        @NonNull
        Builder setLocalArgs(@Nullable LocalArgs.Builder localArgs) {
            this.localArgs = localArgs;
            return this;
        }

        @NonNull
        Args build() throws InvalidConfigurationException {
            if (serverArgs == null) {
                serverArgs = new ServerArgs.Builder();
            }
            if (localArgs == null) {
                localArgs = new LocalArgs.Builder();
            }
            // Local arguments always build; only the server side can throw.
            return new Args(localArgs.build(), serverArgs.build());
        }

    }

    @NonNull
    final String appId;
    @NonNull
    final String zoneId;
    @NonNull
    final List<String> zoneIds;

    @NonNull
    final String store;
    @NonNull
    final String version;

    private Args(@NonNull LocalArgs localArgs, @NonNull ServerArgs serverArgs) {
        this.appId = serverArgs.appId;
        this.zoneId = serverArgs.zoneId;
        this.zoneIds = serverArgs.zoneIds;
        this.store = localArgs.store;
        this.version = localArgs.version;
    }

    @NonNull
    public String[] getZoneIds() {
        return zoneIds.toArray(new String[zoneIds.size()]);
    }

    static class ServerArgs {

        static class Builder {
            @NonNull
            @VisibleForTesting
            public static final String APP_ID = "appid";
            @NonNull
            @VisibleForTesting
            public static final String ZONE_ID = "zoneid";
            @NonNull
            public static final String ZONES_IDS = "allZoneIds";

            @Nullable
            private String appId;
            @Nullable
            private String zoneId;
            @Nullable
            private List<String> zoneIds;

            Builder(@NonNull Map<String, String> serverParameters) {
                // Missing keys yield null, and build rejects them later.
                this.appId = serverParameters.get(APP_ID);
                this.zoneId = serverParameters.get(ZONE_ID);
                this.zoneIds = parseZoneIds(serverParameters.get(ZONES_IDS));
            }

            @NonNull
            private static List<String> parseZoneIds(@Nullable String zoneIds) {
                return zoneIds == null ? Collections.<String>emptyList() : Arrays.asList(zoneIds.split(","));
            }

            Builder() {
            }

            @NonNull
            ServerArgs build() throws InvalidConfigurationException {
                if (TextUtils.isEmpty(appId)) {
                    throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]", ServerArgs.Builder.APP_ID, appId));
                }

                if (TextUtils.isEmpty(zoneId)) {
                    throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]", ServerArgs.Builder.ZONE_ID, zoneId));
                }

                if (zoneIds == null || zoneIds.isEmpty()) {
                    throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]", ServerArgs.Builder.ZONES_IDS, zoneIds));
                }

                return new ServerArgs(appId, zoneId, zoneIds);
            }
        }

        @NonNull
        private final String appId;
        @NonNull
        private final String zoneId;
        @NonNull
        private final List<String> zoneIds;

        private ServerArgs(@NonNull String appId, @NonNull String zoneId, @NonNull List<String> zoneIds) {
            this.appId = appId;
            this.zoneId = zoneId;
            // Wrapping the list keeps holders of Args from changing the zone ids.
            this.zoneIds = Collections.unmodifiableList(zoneIds);
        }

    }

    static class LocalArgs {

        static class Builder {

            @Nullable
            private String store;
            @Nullable
            private String version;

            Builder() {
            }

            public Builder(@NonNull LocalArgs origin) {
                // Copies both values, so later setters leave the origin unchanged.
                store = origin.store;
                version = origin.version;
            }

            @NonNull
            Builder setStore(@Nullable String store) {
                this.store = store;
                return this;
            }

            @NonNull
            Builder setVersion(@Nullable String version) {
                this.version = version;
                return this;
            }

            @NonNull
            LocalArgs build() {
                if (TextUtils.isEmpty(store)) {
                    store = "google";
                }
                if (TextUtils.isEmpty(version)) {
                    version = "1.0";
                }
                return new LocalArgs(store, version);
            }

        }

        @NonNull
        final String store;
        @NonNull
        final String version;

        private LocalArgs(@NonNull String store, @NonNull String version) {
            this.store = store;
            this.version = version;
        }

        @NonNull
        Builder newBuilder() {
            return new Builder(this);
        }

    }

}
