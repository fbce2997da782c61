/*
 * AdRequestData is an immutable bundle for one ad request, assembled through its nested Builder.
 * The Builder accepts null for every field. build() puts an empty UserData and an empty map in
 * place of a missing user and missing parameters, so the NonNull fields always hold a value. The
 * banner size and the location stay null when unset.
 */
package com.privito.sdk.mediation;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.user.UserData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * What a client-side network gets to request its ad: the user, the slot, the location and the
 * server's parameters for that network.
 */
public final class AdRequestData {

    @NonNull
    public final UserData userProfile;
    @Nullable
    public final BannerSize bannerSize;
    @Nullable
    public final Location location;
    /**
     * The only constructor is private and is called only from build(), so this map is always the
     * immutable empty map or an unmodifiable copy.
     */
    @NonNull
    public final Map<String, String> serverParameters;

    private AdRequestData(@NonNull UserData userProfile, @Nullable BannerSize bannerSize,
                          @Nullable Location location, @NonNull Map<String, String> serverParameters) {
        this.userProfile = userProfile;
        this.bannerSize = bannerSize;
        this.location = location;
        this.serverParameters = serverParameters;
    }

    /**
     * Each setter returns the same builder for chaining; a later call replaces the earlier value,
     * and passing null clears it.
     */
    public static final class Builder {
        @Nullable
        private UserData userProfile;
        @Nullable
        private BannerSize bannerSize;
        @Nullable
        private Location location;
        @Nullable
        private Map<String, String> serverParameters;

        @NonNull
        public Builder setUserProfile(@Nullable UserData userProfile) {
            this.userProfile = userProfile;
            return this;
        }

        @NonNull
        public Builder setBannerSize(@Nullable BannerSize bannerSize) {
            this.bannerSize = bannerSize;
            return this;
        }

        @NonNull
        public Builder setLocation(@Nullable Location location) {
            this.location = location;
            return this;
        }

        @NonNull
        public Builder setServerParameters(@Nullable Map<String, String> serverParameters) {
            this.serverParameters = serverParameters;
            return this;
        }

        /**
         * Copies the user and the parameters, so later changes to them don't reach the request.
         */
        @NonNull
        public AdRequestData build() {
            // The banner size and the Location object are passed through as given. Only the user
            // and the parameter map are copied.
            return new AdRequestData(
                    userProfile == null ? new UserData() : new UserData(userProfile),
                    bannerSize,
                    location,
                    serverParameters == null ? Collections.<String, String>emptyMap()
                            : Collections.unmodifiableMap(new HashMap<>(serverParameters)));
        }
    }
}
