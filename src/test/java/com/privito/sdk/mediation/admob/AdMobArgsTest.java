package com.privito.sdk.mediation.admob;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.privito.sdk.mediation.AdRequestData;
import com.privito.sdk.mediation.Gender;
import com.privito.sdk.user.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdMobArgsTest {

    /** The user's birthday and gender and the location reach the AdMob request with the test devices. */
    @Test
    public void targetingReachesTheRequest() throws Exception {
        UserData user = new UserData();
        user.setBirthday(new Date(0));
        user.setGender(Gender.FEMALE);
        Location location = new Location("gps");
        AdRequestData data = new AdRequestData.Builder().setUserProfile(user).setLocation(location)
                .setServerParameters(Collections.singletonMap("adunitid", "unit")).build();

        Args args = new AdMobMediation.Builder().addTestDevice("device-1").build().buildArgs(data);

        assertEquals(new Date(0), args.birthday);
        assertEquals(Integer.valueOf(2), args.gender);
        assertEquals(location, args.location);
        assertEquals(Collections.singleton("device-1"), args.testDeviceIds);
    }
}
