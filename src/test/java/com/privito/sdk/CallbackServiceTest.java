/*
 * Checks CallbackService end to end. A banner request first performs the handshake and mediation
 * that supply the handshake key and mediation token. Then an impression, a click, a video
 * completion and an external network report are posted in turn, each followed by running the
 * started service intents. Finally the test inspects the request bodies and tracker hits the
 * server recorded.
 */
package com.privito.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.privito.sdk.banner.AdUnitStorage;
import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.EndpointMap;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.Latency;
import com.privito.sdk.network.BannerRequest;
import com.privito.stubs.AdServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Ad events posted through CallbackService reach the ad server's event endpoints, with the body
 * the SDK builds, and the third-party tracker URLs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CallbackServiceTest {

    /**
     * Shared by the class: started once before the tests and stopped after all of them.
     */
    private static AdServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AdEvents.startServer();
        // Tracker URLs point back to this server under /tracker/ and get an empty 200 reply, so
        // each hit is recorded there.
        server.handle("/tracker/", exchange -> AdServer.reply(exchange, 200, "text/plain", new byte[0]));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void eventsReachTheServerAndTrackers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Points the SDK's handshake at this server, since EndpointMap may still hold a URL from
        // an earlier test class in the same sandbox.
        EndpointMap.setHandshakeUrl(server.endpoint());
        BannerConfig config = new BannerConfig("unit-ev", BannerType.STANDARD, BannerSize.BANNER_SIZE_320x50);
        String token = new BannerRequest("unit-ev", BannerType.STANDARD, BannerSize.BANNER_SIZE_320x50)
                .request(app).getAds().get(0).getMediationToken();
        // The handshake key is read from the storage the request just filled, so this must come
        // after request().
        String handshake = AdUnitStorage.getInstance(config.getAdUnitId(), config.getType()).getHandshakeKey();
        Latency.Builder latency = new Latency.Builder();
        latency.startClientMeasure();
        // Stopping right after starting still yields a client measure, which the impression body
        // must carry.
        latency.stopClientMeasure();

        // The birthday goes as an ASCII date whatever digits the device's locale writes.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        // Calendar.MAY is month index 4, so the body must show 1990-05-17.
        Privito.setUserBirthday(new GregorianCalendar(1990, Calendar.MAY, 17).getTime());
        try {
            CallbackService.postImpression(app, "unit-ev", BannerType.STANDARD, handshake, "privito", token,
                    Arrays.asList(server.endpoint() + "/tracker/imp1", server.endpoint() + "/tracker/imp2"), latency.build());
            // The started service intents only run when this is called, so each post is followed
            // by it before the server is read.
            AdEvents.runCallbackService();
        } finally {
            // The locale and birthday are restored even if the post fails, so later tests see
            // neither.
            Locale.setDefault(locale);
            Privito.setUserBirthday(null);
        }
        CallbackService.postClick(app, "unit-ev", BannerType.STANDARD, handshake, "privito", token,
                Collections.singletonList(server.endpoint() + "/tracker/click"));
        AdEvents.runCallbackService();
        CallbackService.postVideoCompleted(app, "unit-ev", BannerType.STANDARD, handshake, "privito", token);
        AdEvents.runCallbackService();
        CallbackService.postExternalNetwork(app, "unit-ev", BannerType.STANDARD, handshake, "admob", token,
                AdapterStatus.EMPTY, latency.build());
        AdEvents.runCallbackService();

        String impression = server.events("/v4/impression").get(0).body;
        assertTrue(impression, impression.contains("\"handshake\":{\"key\":\"" + handshake + "\"}"));
        assertTrue(impression, impression.contains("\"adNetworkId\":\"privito\""));
        assertTrue(impression, impression.contains("\"mediationToken\":\"" + token + "\""));
        assertTrue(impression, impression.contains("\"latency\":{\"client\":"));
        assertTrue(impression, impression.contains("\"birthday\":\"1990-05-17\""));
        // The path matches both imp1 and imp2, hence a count of 2.
        assertEquals(2, server.events("/tracker/imp").size());
        assertEquals(1, server.events("/v4/click").size());
        assertEquals(1, server.events("/tracker/click").size());
        assertTrue(server.events("/v4/videoCompleted").get(0).body.contains("\"mediationToken\":\"" + token + "\""));
        String report = server.events("/v4/reportClientAd").get(0).body;
        // EMPTY is the adapter status that was passed to postExternalNetwork, so the report names
        // it along with the network that was passed.
        assertTrue(report, report.contains("\"adapterStatus\":\"EMPTY\"") && report.contains("\"adNetworkId\":\"admob\""));
    }
}
