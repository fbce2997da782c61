/*
 * Tests full-screen VAST through VideoAd against a local AdServer. Loading and showing starts
 * VASTActivity, which the test builds itself from the recorded intent, since Robolectric only
 * records started activities; it then awaits the impression tracker, the opened and completed
 * callbacks, one videoCompleted report and the complete tracker. A second unit, answered with a
 * server-ad command whose getAd reply carries the VAST, must reach the same activity.
 */
package com.privito.sdk.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.privito.sdk.AdEvents;
import com.privito.sdk.banner.EndpointMap;
import com.privito.sdk.banner.VideoAd;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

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
        server = AdEvents.startServer();
        VastAds.install(server, "unit-video");
        // Keeps the reply VastAds installed and diverts only unit-server-video to a server-ad
        // command; every other unit still gets the VAST reply.
        AdServer.MediationReply vast = server.mediation;
        server.mediation = (unit, body) -> "unit-server-video".equals(unit)
                ? AdServer.commands(AdServer.getServerAd("video-request")) : vast.mediation(unit, body);
        // getAd answers every ad request with the VAST ad, which is how the server-ad unit gets
        // its video.
        server.getAd = (requestData, body) -> VastAds.showAd(server.endpoint());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void playsTheVastVideoAndReportsIt() throws Exception {
        EndpointMap.setHandshakeUrl(server.endpoint());
        // Gives the media URL a 2000 ms duration, so the clip can end within the looper time the
        // test advances.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.endpoint() + VastAds.MEDIA),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdEvents events = new AdEvents();
        VideoAd ad = new VideoAd(activity, "unit-video", events);

        ad.loadAd();
        Await.until("the VAST ad loaded", ad::isReady);
        ad.showAd();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VASTActivity.class.getName(), intent.getComponent().getClassName());

        // Builds VASTActivity from the intent showAd recorded, as Android would on start.
        Robolectric.buildActivity(VASTActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Await.until("the impression tracker", () -> !server.events("/vast/impression").isEmpty());
        assertTrue(events.contains("opened"));

        // Three seconds exceed the 2000 ms clip, so playback finishes and completion callbacks and
        // trackers follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Await.until("the completion", () -> events.contains("completed"));
        // Exactly one videoCompleted report is expected, so completion must not be sent twice.
        Await.until("videoCompleted", () -> AdEvents.sent(server, "/v4/videoCompleted").size() == 1);
        Await.until("the complete tracker", () -> !server.events("/vast/track?event=complete").isEmpty());
    }

    @Test
    public void aServerAdCarriesTheVastThroughGetAd() throws Exception {
        EndpointMap.setHandshakeUrl(server.endpoint());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoAd ad = new VideoAd(activity, "unit-server-video", new AdEvents());

        ad.loadAd();
        Await.until("the server's VAST ad loaded", ad::isReady);
        ad.showAd();
        assertEquals(VASTActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
