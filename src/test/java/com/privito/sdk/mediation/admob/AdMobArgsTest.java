/*
 * Robolectric tests check two AdMob pieces without any network: buildArgs copying targeting from
 * the request data and the builder into Args, and the native adapter turning AdMob's lifecycle
 * callbacks into click reports.
 */
package com.privito.sdk.mediation.admob;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.privito.sdk.mediation.AdRequestData;
import com.privito.sdk.mediation.Gender;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.user.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdMobArgsTest {

    /** The user's birthday and gender and the location reach the AdMob request with the test devices. */
    @Test
    public void targetingReachesTheRequest() throws Exception {
        UserData user = new UserData();
        // The birthday is the epoch instant, which is easy to compare exactly below.
        user.setBirthday(new Date(0));
        user.setGender(Gender.FEMALE);
        Location location = new Location("gps");
        // An adunitid server parameter is given, and the native test below sets one too.
        AdRequestData data = new AdRequestData.Builder().setUserProfile(user).setLocation(location)
                .setServerParameters(Collections.singletonMap("adunitid", "unit")).build();

        Args args = new AdMobMediation.Builder().addTestDevice("device-1").build().buildArgs(data);

        assertEquals(new Date(0), args.birthday);
        // The value 2 is AdMob's gender code for female.
        assertEquals(Integer.valueOf(2), args.gender);
        assertEquals(location, args.location);
        assertEquals(Collections.singleton("device-1"), args.testDeviceIds);
    }

    /** A tap that opens a native ad and leaves the app is one click; a later tap that only leaves the app is another. */
    @Test
    public void nativeAdTapIsOneClick() throws Exception {
        final AtomicInteger clicks = new AtomicInteger();
        // A dynamic proxy implements the whole listener, counting onBannerClicked and doing
        // nothing for any other call.
        MediationListener listener = (MediationListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MediationListener.class}, (proxy, method, arguments) -> {
                    if (method.getName().equals("onBannerClicked")) {
                        clicks.incrementAndGet();
                    }
                    return null;
                });
        AdRequestData data = new AdRequestData.Builder()
                .setServerParameters(Collections.singletonMap("adunitid", "unit")).build();
        AdMobContentNativeMediationAdapter adapter = new AdMobContentNativeMediationAdapter(
                new AdMobMediation.Builder().build().buildArgs(data), RuntimeEnvironment.getApplication(),
                listener, MediationLogger.LOGGER);

        // Open then leave counts as one click; the close ends that open, so the second leave
        // counts on its own, giving 2.
        adapter.onAdOpened();
        adapter.onAdLeftApplication();
        adapter.onAdClosed();
        adapter.onAdLeftApplication();
        assertEquals(2, clicks.get());
    }
}
