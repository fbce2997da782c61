package com.privito.sdk.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.privito.sdk.CallbackService;
import com.privito.sdk.banner.EndpointMap;
import com.privito.sdk.banner.VideoAd;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.vast.widget.VASTActivity;
import com.privito.stubs.AdServer;
import com.privito.stubs.VastAds;
import com.telvovan.ui.Await;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A VideoAd plays the stand-in's VAST document full screen: its trackers and the SDK's events
 * reach the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoAdVastTest {

    private static AdServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AdServer.start(0);
        System.setProperty("privito.endpoint", server.endpoint());
        VastAds.install(server, "unit-video");
        AdServer.MediationReply vast = server.mediation;
        server.mediation = (unit, body) -> "unit-server-video".equals(unit)
                ? AdServer.commands(AdServer.getServerAd("video-request")) : vast.mediation(unit, body);
        server.getAd = (requestData, body) -> VastAds.showAd(server.endpoint());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void playsTheVastVideoAndReportsIt() throws Exception {
        EndpointMap.setHandshakeUrl(server.endpoint());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.endpoint() + VastAds.MEDIA),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new CopyOnWriteArrayList<>();
        VideoAd ad = new VideoAd(activity, "unit-video", new Callback(events));

        ad.loadAd();
        Await.until("the VAST ad loaded", ad::isReady);
        ad.showAd();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VASTActivity.class.getName(), intent.getComponent().getClassName());

        Robolectric.buildActivity(VASTActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Await.until("the impression tracker", () -> !server.events("/vast/impression").isEmpty());
        assertTrue(events.contains("opened"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Await.until("the completion", () -> events.contains("completed"));
        Application app = RuntimeEnvironment.getApplication();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildIntentService(CallbackService.class, service).create().startCommand(0, 1);
        }
        Await.until("videoCompleted", () -> server.events("/v4/videoCompleted").size() == 1);
        Await.until("the complete tracker", () -> !server.events("/vast/track?event=complete").isEmpty());
    }

    @Test
    public void aServerAdCarriesTheVastThroughGetAd() throws Exception {
        EndpointMap.setHandshakeUrl(server.endpoint());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoAd ad = new VideoAd(activity, "unit-server-video", new Callback(new CopyOnWriteArrayList<>()));

        ad.loadAd();
        Await.until("the server's VAST ad loaded", ad::isReady);
        ad.showAd();
        assertEquals(VASTActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static class Callback implements AdEventCallback {
        private final List<String> events;

        Callback(List<String> events) {
            this.events = events;
        }

        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdFailed(ResponseStatus responseStatus) {
            events.add("failed " + responseStatus);
        }

        @Override
        public void onAdOpened() {
            events.add("opened");
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onAdCompleted() {
            events.add("completed");
        }
    }
}
