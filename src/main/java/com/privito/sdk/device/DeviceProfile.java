/*
 * Holds a read-only snapshot of device details: display size, locale, a device identifier and an
 * optional user agent, alongside the OS version, manufacturer and model taken from Build. Values
 * are set on Builder in any order and then build is called, which throws IllegalStateException for
 * a missing required value. The finished profile only exposes getters and has no setters.
 */
package com.privito.sdk.device;

import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class DeviceProfile {
    /**
     * These three are static and read once when the class loads, so every profile in the process
     * reports the same Build values whichever builder made it.
     */
    public static final String osVersion = Build.VERSION.RELEASE;
    public static final String manufacturer = Build.MANUFACTURER;
    public static final String model = Build.MODEL;

    @NonNull
    private final DeviceId deviceId;
    @Nullable
    private final String userAgent;
    @NonNull
    private final Point displaySize;
    @NonNull
    private final LocaleInfo deviceLocale;

    /**
     * Private, so Builder.build is the only way to get an instance and its null checks always run
     * first.
     */
    private DeviceProfile(@NonNull final Point displaySize,
                          @NonNull final LocaleInfo deviceLocale,
                          @Nullable final String userAgent,
                          @NonNull final DeviceId deviceId) {
        this.displaySize = displaySize;
        this.deviceLocale = deviceLocale;
        this.userAgent = userAgent;
        this.deviceId = deviceId;
    }

    @NonNull
    public DeviceId getDeviceId() {
        return deviceId;
    }

    @Nullable
    public String getUserAgent() {
        return userAgent;
    }

    @NonNull
    public Point getDisplaySize() {
        // Returns the held Point itself, not a copy. Point is mutable, so a caller that changes it
        // changes what this profile reports.
        return displaySize;
    }

    @NonNull
    public LocaleInfo getDeviceLocale() {
        return deviceLocale;
    }

    /**
     * Each setter overwrites the previous value and returns this, so calls chain. A builder can be
     * reused, and build called again, to make another profile from the current values.
     */
    public static class Builder {
        @Nullable
        private Point displaySize;
        @Nullable
        private LocaleInfo deviceLocale;
        @Nullable
        private String userAgent;
        @Nullable
        private DeviceId deviceId;

        public Builder setDisplaySize(@NonNull final Point displaySize) {
            this.displaySize = displaySize;
            return this;
        }

        public Builder setDeviceLocale(@NonNull final LocaleInfo deviceLocale) {
            this.deviceLocale = deviceLocale;
            return this;
        }

        public Builder setUserAgent(@Nullable final String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setDeviceId(@NonNull final DeviceId deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * displaySize, deviceLocale and deviceId are required and checked in that order, so the
         * first missing one names the exception. userAgent may stay null.
         */
        public DeviceProfile build() {
            if (displaySize == null) {
                throw new IllegalStateException("displaySize cannot be null");
            }
            if (deviceLocale == null) {
                throw new IllegalStateException("deviceLocale cannot be null");
            }
            if (deviceId == null) {
                throw new IllegalStateException("deviceId cannot be null");
            }
            return new DeviceProfile(
                    displaySize,
                    deviceLocale,
                    userAgent,
                    deviceId
            );
        }
    }
}
