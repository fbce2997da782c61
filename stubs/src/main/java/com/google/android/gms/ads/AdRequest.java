/*
 * Stand-in for AdMob's AdRequest (ad services are not rebuilt here): the targeting of one request.
 * An ad unit id that contains "nofill" gets no ad (ERROR_CODE_NO_FILL), any other gets a test ad.
 */
package com.google.android.gms.ads;

import android.location.Location;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private final Set<String> testDevices;
    private final Location location;
    private final Date birthday;
    private final int gender;

    private AdRequest(Builder builder) {
        testDevices = builder.testDevices;
        location = builder.location;
        birthday = builder.birthday;
        gender = builder.gender;
    }

    static boolean fills(String adUnitId) {
        return adUnitId != null && !adUnitId.contains("nofill");
    }

    public static final class Builder {

        private final Set<String> testDevices = new HashSet<>();
        private Location location;
        private Date birthday;
        private int gender;

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
