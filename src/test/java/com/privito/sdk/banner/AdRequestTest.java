/*
 * Drives the SDK's network requests against the local test ad server and checks what they store.
 * The handshake fills EndpointMap and AdUnitStorage, and mediation replies turn into typed
 * commands. EMPTY, ERROR, HTTP 500, do-not-disturb, cooldown and handshake lifetime settings each
 * change what later requests do. Each test uses its own ad unit ids, so stored state for one unit
 * does not decide another, while the server is shared by the class.
 */
package com.privito.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.privito.sdk.AdEvents;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.network.AdUnitLoader;
import com.privito.sdk.network.BannerLoader;
import com.privito.sdk.network.BannerRequest;
import com.privito.sdk.network.HandshakeException;
import com.privito.sdk.network.Loader;
import com.privito.sdk.network.response.AdLoadable;
import com.privito.sdk.network.response.MediationResponse;
import com.privito.stubs.AdServer;
import com.telvovan.ui.Await;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK's own requests against the ad server stand-in: handshake, mediation, getAd, and the
 * rules of the handshake and mediation replies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdRequestTest {

    /**
     * One server for the whole class. Tests change its public fields, and setUp puts some of them
     * back.
     */
    private static AdServer server;
    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AdEvents.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The sandbox may have loaded EndpointMap for an earlier test class.
        EndpointMap.setHandshakeUrl(server.endpoint());
        // These three are reset because tests leave them changed, for example a TTL of 0 or an
        // HTTP status of 500. server.mediation is not among them.
        server.handshakeTtlMinutes = 60;
        server.adStatus = "OK";
        server.mediationHttpStatus = 200;
    }

    /** Runs a loadable through a Loader as the SDK does and returns how it ended. */
    private String load(Loader.Loadable loadable) {
        final AtomicReference<String> result = new AtomicReference<>();
        // Whichever callback fires sets the outcome. An error is kept as its toString, so a failed
        // assertEquals shows the exception.
        new Loader("test").startLoading(loadable, new Loader.Callback() {
            @Override
            public void onLoadCompleted(Loader.Loadable l) {
                result.set("completed");
            }

            @Override
            public void onLoadCanceled(Loader.Loadable l) {
                result.set("canceled");
            }

            @Override
            public void onLoadError(Loader.Loadable l, IOException e) {
                result.set(e.toString());
            }
        });
        // Polls until one of the three callbacks has set a value.
        Await.until("load end", () -> result.get() != null);
        return result.get();
    }

    @Test
    public void handshakeStoresEndpointAndSettings() {
        AdUnitLoader loader = new AdUnitLoader(context, new BannerConfig("unit-h", BannerType.NATIVE));
        assertEquals("completed", load(loader));

        // The endpoint is stored under the unit id with /v4/ appended.
        assertEquals(server.endpoint() + "/v4/", EndpointMap.getInstance().getEndpoint("unit-h"));
        AdUnitStorage storage = AdUnitStorage.getInstance("unit-h", BannerType.NATIVE);
        assertTrue(storage.hasValidHandshake());
        // Position 7 and a video capacity max of 3 come from the server's handshake settings.
        assertTrue(loader.getStreamAdPositioning().isTargetPosition(7));
        assertEquals(3, (int) loader.getInFeedAdPoolSettings().videoCapacity.max);
        // Exactly one handshake request names unit-h in its query.
        assertEquals(1, server.events("/v4/handshake?adPlaceId=unit-h&deviceId=").size());
    }

    @Test
    public void mediationReplyBecomesItsCommands() {
        // The reply's three commands come back in the same order, as three command types: show ad,
        // server ad request and client ad request.
        server.mediation = (unit, body) -> AdServer.commands(
                AdServer.showAd("privito", "<p>ad</p>"),
                AdServer.getServerAd("server-ad-1"),
                AdServer.getClientAd("admob", Collections.singletonMap("adunitid", "ca-1")));
        BannerConfig config = new BannerConfig("unit-m", BannerType.STANDARD, BannerSize.BANNER_SIZE_320x50);
        AdLoadable loadable = new AdLoadable(context, config);
        assertEquals("completed", load(loadable));

        MediationResponse response = loadable.getResponse();
        assertEquals(ResponseStatus.OK, response.getStatus());
        // This test does not set the 30; it comes from the server's default reply.
        assertEquals(30, response.getRefreshInterval());
        List<MediationCommand> ads = response.getAds();
        assertEquals(3, ads.size());
        assertEquals("<p>ad</p>", ((ShowAdCommand) ads.get(0)).getHtml());
        assertEquals("server-ad-1", ((ServerAdRequest) ads.get(1)).getAdId());
        assertEquals("ca-1", ((ClientAdRequest) ads.get(2)).getParams().get("adunitid"));
        // Each command carries the token the server issued for this unit.
        assertEquals(server.mediationToken("unit-m"), ads.get(1).getMediationToken());
        String body = server.events("/v4/mediation").get(0).body;
        // BANNER_SIZE_320x50 goes into the mediation body as w 320 and h 50.
        assertTrue(body, body.contains("\"size\":{\"w\":320,\"h\":50}"));

        // GET_SERVER_AD: the server's ad comes from getAd with the command's request data.
        BannerLoader bannerLoader = new BannerLoader(context, config, ads.get(1).getMediationToken(), "server-ad-1");
        // Loading the server ad by its token and id sends getAd, and the reply's HTML contains
        // that id.
        assertEquals("completed", load(bannerLoader));
        assertTrue(bannerLoader.getBanner().getHtml().contains("server-ad-1"));
        assertTrue(server.events("/v4/getAd").get(0).body.contains("\"requestData\":\"server-ad-1\""));
    }

    @Test
    public void errorAndEmptyRepliesSetDoNotDisturb() throws Exception {
        // With EMPTY the request still returns a response, with status EMPTY, and marks the unit
        // do-not-disturb.
        server.adStatus = "EMPTY";
        BannerRequest empty = new BannerRequest("unit-empty", BannerType.STANDARD, BannerSize.BANNER_SIZE_320x50);
        assertEquals(ResponseStatus.EMPTY, empty.request(context).getStatus());
        assertTrue(AdUnitStorage.getInstance("unit-empty", BannerType.STANDARD).isDoNotDisturb());
        // The next request on that unit throws HandshakeException without reaching the server, so
        // the event count stays the same.
        int requests = server.events().size();
        expectHandshakeException(empty);
        assertEquals(requests, server.events().size());

        server.adStatus = "ERROR";
        // With ERROR the request itself throws and leaves no valid handshake.
        BannerRequest error = new BannerRequest("unit-error", BannerType.STANDARD, BannerSize.BANNER_SIZE_320x50);
        expectHandshakeException(error);
        AdUnitStorage storage = AdUnitStorage.getInstance("unit-error", BannerType.STANDARD);
        assertTrue(storage.isDoNotDisturb());
        assertFalse(storage.hasValidHandshake());

        server.adStatus = "OK";
        // An HTTP 500 from mediation is a plain IOException, not a HandshakeException. It still
        // sets do-not-disturb and drops the stored handshake key.
        server.mediationHttpStatus = 500;
        BannerRequest failing = new BannerRequest("unit-500", BannerType.STANDARD, BannerSize.BANNER_SIZE_320x50);
        try {
            failing.request(context);
            fail("HTTP 500 must fail");
        } catch (IOException expected) {
            assertFalse(expected instanceof HandshakeException);
        }
        storage = AdUnitStorage.getInstance("unit-500", BannerType.STANDARD);
        assertTrue(storage.isDoNotDisturb());
        assertNull(storage.getHandshakeKey());
    }

    @Test
    public void serverDoNotDisturbAndCooldownsApply() throws Exception {
        // server.settings is saved here and put back in finally, because setUp does not reset it.
        String settings = server.settings;
        try {
            // Sets an impression cooldown of 90 seconds and a click cooldown of 0.
            server.settings = "{\"COOLDOWN\":{\"impression\":90,\"click\":0}}";
            BannerRequest request = new BannerRequest("unit-cool", BannerType.STANDARD, BannerSize.BANNER_SIZE_320x50);
            request.request(context);
            AdUnitStorage storage = AdUnitStorage.getInstance("unit-cool", BannerType.STANDARD);
            storage.startRequestTimeoutByImpression();
            assertFalse(storage.isRequestTimeoutElapsed());
            // More than 80 of the 90 seconds remain, which leaves slack for the time the test has
            // taken.
            assertTrue(storage.getRequestTimeoutRemainingSeconds() > 80);
            storage.startRequestTimeoutByClick();
            // Starting the click cooldown of 0 replaces the impression cooldown, so the timeout
            // has elapsed at once.
            assertTrue(storage.isRequestTimeoutElapsed());

            server.settings = "{\"DO_NOT_DISTURB\":{\"minutes\":5}}";
            BannerRequest quiet = new BannerRequest("unit-dnd", BannerType.STANDARD, BannerSize.BANNER_SIZE_320x50);
            // A do-not-disturb setting in the handshake makes the request throw.
            expectHandshakeException(quiet);
            // Only one request names unit-dnd in its URL.
            assertEquals(1, server.events("adPlaceId=unit-dnd").size());
            assertTrue(AdUnitStorage.getInstance("unit-dnd", BannerType.STANDARD).isDoNotDisturb());
        } finally {
            server.settings = settings;
        }
    }

    @Test
    public void expiredHandshakeIsAskedForAgainAndNotUsed() throws Exception {
        BannerRequest request = new BannerRequest("unit-ttl", BannerType.STANDARD, BannerSize.BANNER_SIZE_320x50);
        // The second request reuses the stored 60-minute handshake, so two requests send one
        // handshake.
        request.request(context);
        request.request(context);
        assertEquals(1, server.events("adPlaceId=unit-ttl").size());

        // With a TTL of 0 each stored handshake is already expired. Both requests ask again and
        // throw, and no mediation body names unit-ttl0.
        server.handshakeTtlMinutes = 0;
        BannerRequest expiring = new BannerRequest("unit-ttl0", BannerType.STANDARD, BannerSize.BANNER_SIZE_320x50);
        expectHandshakeException(expiring);
        expectHandshakeException(expiring);
        assertEquals(2, server.events("adPlaceId=unit-ttl0").size());
        assertTrue(server.events("/v4/mediation").stream().noneMatch(e -> e.body.contains("unit-ttl0")));
    }

    @Test
    public void everyNetworkLoadRunsIntoItsTimeout() {
        // The banner's page never finishes loading here, so each load ends at the network's timeout
        server.mediation = (unit, body) -> AdServer.commands(AdServer.showAd("privito", "<p>ad</p>"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdEvents events = new AdEvents();
        StandardAd ad = new StandardAd(activity, new FrameLayout(activity), "unit-slow", events);
        // Two loads show that the timeout ends every load, not only the first.
        for (int load = 1; load <= 2; load++) {
            final int mediations = server.events("/v4/mediation").size();
            ad.loadAd();
            // Waits for this load's mediation request before moving the clock, so the timeout runs
            // from a load that has started.
            Await.until("mediation " + load, () -> server.events("/v4/mediation").size() > mediations);
            Await.until("timeout of load " + load, () -> {
                // Moving the main looper's clock one second at a time fires the timeout without
                // real waiting; the ad is back in INITIAL once the load ends.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return ad.state == AdState.INITIAL;
            });
        }
        // A timeout reaches the callback as a failure with status ERROR.
        assertTrue(events.contains("failed ERROR"));
    }

    /**
     * Fails unless the request throws HandshakeException, and requires that exception to carry a
     * message.
     */
    private void expectHandshakeException(BannerRequest request) throws IOException {
        try {
            request.request(context);
            fail("expected a HandshakeException");
        } catch (HandshakeException expected) {
            assertNotNull(expected.getMessage());
        }
    }
}
