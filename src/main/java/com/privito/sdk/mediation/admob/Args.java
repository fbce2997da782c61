/*
 * Holds the values needed to issue one AdMob request: the ad unit ID from server parameters, plus
 * test devices, location, birthday and gender from the developer and the request. ServerArgs
 * validates the server side, and LocalArgs gathers the local side. Args.Builder joins the two,
 * falling back to empty builders when either is unset. buildAdRequest turns the result into a
 * fresh AdRequest, logging each targeting value it applies. LocalArgs can serialize its test
 * devices to a settings map, which its map-based builder parses back.
 */
package com.privito.sdk.mediation.admob;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.privito.sdk.mediation.Gender;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationLogger;
import com.google.android.gms.ads.AdRequest;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

class Args {

    @NonNull final String adUnitId;

    /**
     * Shared with the LocalArgs it came from; that set is wrapped as unmodifiable.
     */
    @NonNull final Set<String> testDeviceIds;
    @Nullable final Location location;
    @Nullable final Date birthday;
    /**
     * Integer code produced by LocalArgs.Builder.setGender, or null when no gender was given.
     */
    @Nullable final Integer gender;

    Args(@NonNull final ServerArgs serverArgs, @NonNull final LocalArgs localArgs) {
        this.adUnitId = serverArgs.adUnitId;
        this.testDeviceIds = localArgs.testDeviceIds;
        this.location = localArgs.location;
        this.birthday = localArgs.birthday;
        this.gender = localArgs.gender;
    }

    @NonNull
    AdRequest buildAdRequest(@NonNull final MediationLogger mediationLogger) {
        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Every stored test device ID is registered on each request built. An empty set registers
        // none.
        for (final String testDeviceId : testDeviceIds) {
            adRequestBuilder.addTestDevice(testDeviceId);
        }
        // Each targeting value is applied and logged only when present; null fields leave the
        // request builder's defaults.
        if (location != null) {
            adRequestBuilder.setLocation(location);
            mediationLogger.debug("This location setted in AdMob: " + location);
        }
        if (birthday != null) {
            adRequestBuilder.setBirthday(birthday);
            mediationLogger.debug("This user birthday setted in AdMob from Birthday field: " + birthday);
        }
        if (gender != null) {
            adRequestBuilder.setGender(gender);
            mediationLogger.debug("This user GENDER setted in AdMob: " + gender);
        }
        return adRequestBuilder.build();
    }

    /**
     * Server arguments.
     */
    static class ServerArgs {

        static class Builder {

            @NonNull private static final String AD_UNIT_ID = "adunitid";

            @Nullable private String adUnitId;

            public Builder() {
            }

            Builder(@NonNull final Map<String, String> map) {
                // A missing key leaves adUnitId null, which build() then rejects.
                this.adUnitId = map.get(AD_UNIT_ID);
            }

            @NonNull
            ServerArgs build() throws InvalidConfigurationException {

                // Null and empty are both rejected. For example, a map without adunitid produces
                // the message Illegal parameter value adunitid=[null].
                if (TextUtils.isEmpty(adUnitId)) {
                    throw new InvalidConfigurationException(
                            String.format("Illegal parameter value %s=[%s]", AD_UNIT_ID, adUnitId));
                }


                return new ServerArgs(adUnitId);
            }
        }

        @NonNull final String adUnitId;

        private ServerArgs(@NonNull final String adUnitId) {
            this.adUnitId = adUnitId;
        }
    }

    /**
     * Local developer arguments.
     *
     * @see AdMobMediation.Builder
     */
    static class LocalArgs {

        static class Builder {

            @NonNull private static final String TEST_DEVICE_IDS = "testDeviceIds";

            @Nullable private Set<String> testDeviceIds;
            @Nullable private Location location;
            @Nullable private Date birthday;
            @Nullable private Integer gender;

            public Builder() {
            }

            /**
             * Parses the testDeviceIds entry as a JSON array of strings. If parsing throws
             * JSONException, the field stays null and build() falls back to an empty set.
             */
            Builder(@NonNull final Map<String, String> map) {
                try {
                    final Set<String> testDeviceIds = new HashSet<>();
                    final JSONArray jsonArray = new JSONArray(map.get(TEST_DEVICE_IDS));
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            testDeviceIds.add(jsonArray.getString(i));
                        }
                    }
                    this.testDeviceIds = testDeviceIds;
                } catch (JSONException ignore) {
                    //noop
                }
            }

            public Builder(@NonNull LocalArgs localArgs) {
                // Copies only the test device IDs into a new mutable set. Location, birthday and
                // gender start null and must be set again.
                this.testDeviceIds = new HashSet<>(localArgs.testDeviceIds);
            }

            @NonNull
            public Builder setLocation(@Nullable Location location) {
                this.location = location;
                return this;
            }

            @NonNull
            public Builder setBirthday(@Nullable Date birthday) {
                this.birthday = birthday;
                return this;
            }

            @NonNull
            public Builder setGender(@Nullable Gender gender) {
                // OTHER becomes 0, MALE 1 and FEMALE 2, the int codes passed to
                // AdRequest.Builder.setGender. A null gender leaves any earlier value in place.
                if(gender != null) {
                    switch(gender) {
                        case OTHER:
                            this.gender = 0;
                            break;
                        case MALE:
                            this.gender = 1;
                            break;
                        case FEMALE:
                            this.gender = 2;
                            break;
                    }
                }
                return this;
            }

            @NonNull
            public Builder addTestDevice(@NonNull String testDeviceId) {
                if (testDeviceIds == null) {
                    testDeviceIds = new HashSet<>();
                }
                testDeviceIds.add(testDeviceId);
                return this;
            }

            @NonNull
            LocalArgs build() {
                if (testDeviceIds == null) {
                    // A builder that never received a device yields an empty set rather than null,
                    // keeping the LocalArgs field non-null.
                    testDeviceIds = Collections.emptySet();
                }
                return new LocalArgs(testDeviceIds, location, birthday, gender);
            }
        }

        @NonNull final Set<String> testDeviceIds;
        @Nullable final Location location;
        @Nullable final Date birthday;
        @Nullable final Integer gender;

        private LocalArgs(@NonNull final Set<String> testDeviceIds, @Nullable Location location,
                          @Nullable Date birthday, @Nullable Integer gender) {
            // Exposes a read-only view, so the set held by Args cannot be changed through this
            // object.
            this.testDeviceIds = Collections.unmodifiableSet(testDeviceIds);
            this.location = location;
            this.birthday = birthday;
            this.gender = gender;
        }

        @NonNull
        Builder newBuilder() {
            return new Builder(this);
        }

        /**
         * @return local developer setting as Map
         */
        @NonNull
        public Map<String, String> asSettings() {
            final Map<String, String> settings = new HashMap<>();
            // Serializes the test devices under the same key that the map-based builder reads, so
            // those settings round-trip through it.
            settings.put(Builder.TEST_DEVICE_IDS, new JSONArray(testDeviceIds).toString());
            return settings;
        }

    }

    static class Builder {

        @Nullable private ServerArgs.Builder serverArgs;
        @Nullable private LocalArgs.Builder localArgs;

        @NonNull
        public Builder setLocalArgs(@Nullable final LocalArgs.Builder localArgs) {
            this.localArgs = localArgs;
            return this;
        }

        @NonNull
        public Builder setServerArgs(@Nullable final ServerArgs.Builder serverArgs) {
            this.serverArgs = serverArgs;
            return this;
        }

        @NonNull
        Args build() throws InvalidConfigurationException {
            // Without a server builder, an empty one is used. Its null ad unit ID makes build()
            // throw InvalidConfigurationException.
            if (serverArgs == null) {
                serverArgs = new ServerArgs.Builder();
            }
            if (localArgs == null) {
                localArgs = new LocalArgs.Builder();
            }
            // Server args are built first, so an invalid ad unit ID throws before local args are
            // built.
            return new Args(serverArgs.build(), localArgs.build());
        }
    }
}
