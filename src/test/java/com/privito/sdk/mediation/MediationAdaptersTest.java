/*
 * Robolectric tests load ads through each mediation adapter against a local ad server, whose
 * mediation reply names the network and its parameters. Each test then waits for listener events
 * and for the server to record the matching reporting requests. The server starts once for the
 * class, and before each test its recorded events are cleared, the handshake is pointed at it and
 * a fresh activity is built. The other tests cover native ad data parsing and copying, the
 * resource loader handling two overlapping loads, and the visibility tracker across a stop and
 * resume.
 */
package com.privito.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.privito.sdk.AdEvents;
import com.privito.sdk.banner.EndpointMap;
import com.privito.sdk.banner.InterstitialAd;
import com.privito.sdk.banner.StandardAd;
import com.privito.sdk.banner.VideoAd;
import com.privito.stubs.AdServer;
import com.privito.stubs.ClientAds;
import com.telvovan.ui.Await;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/** The AdMob, AppLovin and AdColony adapters, as TelvoVanApplication registers them, serving GET_CLIENT_AD, and the native ad parts they share. */
@RunWith(RobolectricTestRunner.class)
public class MediationAdaptersTest {

    /**
     * One server serves every test here and is stopped after the last one.
     */
    private static AdServer server;
    /**
     * Records listener callbacks as text such as "opened" or "failed EMPTY", and JUnit builds a
     * fresh instance for each test.
     */
    private final AdEvents events = new AdEvents();
    private Activity activity;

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
        // Pointing the handshake at the local server makes the ad request receive
        // server.mediation.
        EndpointMap.setHandshakeUrl(server.endpoint());
        server.events().clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A plain substring search over the recorded request bodies at that path, true on the first
     * body that matches.
     */
    private boolean eventSent(String path, String bodyPart) {
        for (AdServer.Event event : AdEvents.sent(server, path)) {
            if (event.body.contains(bodyPart)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void admobBannerShowsItsAdViewAndReportsTheClientAd() {
        // The next mediation reply names AdMob with a test banner unit.
        server.mediation = ClientAds.reply(ClientAds.admob("admob", "ca-test-banner"));
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        new StandardAd(activity, container, "unit-admob", events).loadAd();

        Await.until("banner shown", () -> events.contains("opened"));
        // The AdView is the container's first child, and it must hold exactly one rendered view.
        AdView adView = (AdView) container.getChildAt(0);
        assertTrue(adView.getChildCount() == 1);
        Await.until("reportClientAd OK", () -> eventSent("/v4/reportClientAd", "\"adapterStatus\":\"OK\""));

        // Clicking the view inside the AdView must give both the listener's clicked event and a
        // /v4/click request naming admob.
        adView.getChildAt(0).performClick();
        Await.until("click event", () -> events.contains("clicked") && eventSent("/v4/click", "\"adNetworkId\":\"admob\""));
    }

    @Test
    public void applovinInterstitialShowsAndReportsClosed() {
        server.mediation = ClientAds.reply(ClientAds.applovin("applovin-test-key", "interstitial"));
        new InterstitialAd(activity, "unit-applovin", events).loadAndShow();

        Await.until("interstitial shown", () -> events.contains("opened"));
        // Dismissing the latest dialog closes the interstitial, which must report closed.
        ShadowDialog.getLatestDialog().dismiss();
        Await.until("closed", () -> events.contains("closed"));
    }

    @Test
    public void noFillIsReportedAsEmpty() {
        // This key is expected to yield no fill, reported both to the listener as failed EMPTY and
        // to the server as adapterStatus EMPTY.
        server.mediation = ClientAds.reply(ClientAds.applovin("applovin-nofill-key", "interstitial"));
        new InterstitialAd(activity, "unit-nofill", events).loadAd();

        Await.until("no fill", () -> events.contains("failed EMPTY"));
        Await.until("reportClientAd EMPTY", () -> eventSent("/v4/reportClientAd", "\"adapterStatus\":\"EMPTY\""));
    }

    @Test
    public void adcolonyVideoPlaysAndReportsCompleted() {
        server.mediation = ClientAds.reply(ClientAds.adcolony("app-test", "vz-test", "vz-test", "vz-other"));
        activity.setContentView(new FrameLayout(activity));
        new VideoAd(activity, "unit-adcolony", events).loadAndShow();

        // Both completion and close must be seen before the server's videoCompleted request is
        // checked.
        Await.until("video completed", () -> events.contains("completed") && events.contains("closed"));
        Await.until("videoCompleted event", () -> eventSent("/v4/videoCompleted", "\"adNetworkId\":\"adcolony\""));
    }

    /** A zone still loading its video waits for its own availability, not another zone's, and then plays. */
    @Test
    public void adcolonyZoneStillLoadingPlaysOnceItsVideoIsReady() {
        server.mediation = ClientAds.reply(ClientAds.adcolony("app-test", "vz-loading", "vz-nofill", "vz-loading"));
        activity.setContentView(new FrameLayout(activity));
        new VideoAd(activity, "unit-adcolony", events).loadAndShow();

        Await.until("video completed", () -> events.contains("completed") && events.contains("closed"));
    }

    /** An ad choice without native data builds no ad instead of crashing; a copied image keeps its size. */
    @Test
    public void nativeAdDataParsesAndCopies() throws Exception {
        String adChoice = "{\"icon\":\"http://ads.test/choice.png\",\"clickUrl\":\"http://ads.test/\"}";
        // Two input forms, a string map and a JSON object, each holding only an adChoice, both
        // build null.
        assertNull(new NativeAdData.Builder(Collections.singletonMap("adChoice", adChoice)).build());
        assertNull(new NativeAdData.Builder(new JSONObject().put("adChoice", new JSONObject(adChoice))).build());

        // Copying through newBuilder keeps the image's pixel size: a width of 320 goes in and 320
        // comes out.
        NativeAdData.AdData data = new NativeAdData.AdData.Builder().setImage(image -> image.setUrl("http://ads.test/image.png")
                .setSizePixels(new NativeAdData.AdData.Image.SizePixels.Builder().setWidth(320).setHeight(180))).build();
        assertEquals(320, data.newBuilder().build().image.sizePixels.width);
    }

    /** A second ad given to the resource loader while the first one's images load gets its own images. */
    @Test
    public void resourceLoaderGivesALaterAdItsOwnImages() throws Exception {
        // Serves two PNGs that differ in width, 320 and 48, so the width of a loaded icon's bitmap
        // shows which image it holds.
        for (int width : new int[]{320, 48}) {
            final ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "png", png);
            // png is a new local on each pass, so each handler returns its own image bytes.
            server.handle("/images/" + width + ".png", exchange -> AdServer.reply(exchange, 200, "image/png", png.toByteArray()));
        }
        final String base = server.endpoint() + "/images/";
        // A copy-on-write list lets the listener add from any thread while the test polls it.
        final List<NativeAdData.AdData> loaded = new CopyOnWriteArrayList<>();
        NativeAdResourceLoader.Listener listener = new NativeAdResourceLoader.Listener() {
            @Override
            public void onAllResourceLoaded(@NonNull NativeAdData.AdData ad) {
                loaded.add(ad);
            }

            @Override
            public void onFailedToLoad(@NonNull IOException e) {
            }
        };
        NativeAdResourceLoader loader = new NativeAdResourceLoader(activity);
        // Both loads go to the same loader, the second one issued right after the first, before
        // the first ad's images arrive.
        loader.load(new NativeAdData.AdData.Builder().setIcon(icon -> icon.setUrl(base + "320.png")).build(), listener);
        loader.load(new NativeAdData.AdData.Builder().setIcon(icon -> icon.setUrl(base + "48.png")).build(), listener);

        Await.until("an ad with its images", () -> !loaded.isEmpty());
        // The first ad delivered carries the 48-pixel icon from the second request, not the
        // 320-pixel one from the first.
        assertEquals(48, ((BitmapDrawable) loaded.get(0).icon.drawable).getBitmap().getWidth());
    }

    /** A tracker stopped while a check is pending reports the view again once resumed. */
    @Test
    public void visibilityTrackerReportsAgainAfterStopAndResume() {
        View view = new View(activity);
        activity.setContentView(view);
        final List<View> reported = new CopyOnWriteArrayList<>();
        ViewVisibilityTracker tracker = ViewVisibilityTracker.from(view, new VisibilityOptions(50), new StandaloneVisibilityChecker());
        tracker.setListener(new ViewVisibilityTracker.Listener() {
            @Override
            public void onViewVisible(@NonNull View view) {
                reported.add(view);
            }

            @Override
            public void onViewInvisible(@NonNull View view) {
                reported.add(view);
            }
        });
        // Stopping and resuming at once leaves the check that was pending when the tracker
        // stopped.
        tracker.stop();
        tracker.resume();

        // 200 ms of main-looper time lets the resumed tracker run its check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Exactly one report for the view is expected, with no duplicate from the stop and resume.
        assertEquals(Collections.singletonList(view), reported);
    }
}
