/*
 * Checks the app's list ads end to end. A list adapter from BaseActivity.adapter gets ad rows
 * placed by the server's in-feed settings and filled with native ads from the test ad server. Each
 * test then verifies the row's content, impression, click, server-side getAd path or view
 * recycling. All tests share one server from TestApi, so the tests that replace its mediation
 * reply or place settings restore them in finally. waitFor advances the main looper while
 * background requests complete.
 */
package com.privito.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privito.sdk.AdEvents;
import com.privito.stubs.AdServer;
import com.privito.stubs.NativeAds;
import com.privito.stubs.VastAds;
import com.telvovan.ui.R;
import com.telvovan.ui.TestApi;
import com.telvovan.ui.activity.BaseActivity;
import com.telvovan.ui.feeds.FeedCard;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class StreamAdAdapterTest {

    /**
     * The ad unit the list's ads are requested for; the mediation overrides below match on it.
     */
    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    private AdServer server;

    @BeforeClass
    public static void startServers() {
        // TestApi.start() brings the servers up once for the class; setUp only fetches the ad
        // server from it.
        TestApi.start();
    }

    @Before
    public void setUp() throws Exception {
        server = TestApi.adServer();
        EndpointMap.setHandshakeUrl(server.endpoint());
        // Ads pooled by earlier tests of this class loader would already have had their impression
        StreamAdSource.removeInstance(AD_UNIT_ID);
    }

    @Test
    public void listShowsAdRowsThatReportImpressionAndClick() throws Exception {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            items.add("Video " + i);
        }
        final ListView list = new ListView(Robolectric.buildActivity(Activity.class).setup().get());
        StreamAdAdapter adapter = showList(list, items, FeedCard.BUILDER);

        // The handshake's IN_FEED puts ad rows at position 2 and then every 5th
        waitFor("ad rows at positions 2 and 7", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildAt(2) instanceof FeedCard && list.getChildAt(7) instanceof FeedCard;
            }
        });
        // Position 3 holds the third item, Video 2, because one ad row sits above it.
        assertEquals("Video 2", ((TextView) list.getChildAt(3)).getText().toString());
        // Position 8 minus the two ad rows at 2 and 7 gives item 6.
        assertEquals("Video 6", adapter.getItem(8));
        // 12 items plus those two ad rows give 14.
        assertEquals(items.size() + 2, adapter.getCount());
        View row = list.getChildAt(2);
        String title = ((TextView) row.findViewById(R.id.native_ad_title)).getText().toString();
        // The row's title shows which of the server's three image ads was used. Its index then
        // checks the matching call to action and that ad's trackers.
        final int ad = Arrays.asList("Chai Point", "Cricket Live", "Desi Beats").indexOf(title);
        assertTrue(title, ad >= 0);
        TextView callToAction = (TextView) row.findViewById(R.id.native_ad_call_to_action);
        assertEquals(new String[]{"Order", "Install", "Listen"}[ad], callToAction.getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.native_ad_icon)).getDrawable());

        // The impression waits until the row has been in view for a second
        final int impressions = server.events("/v4/impression").size();
        final int tracked = server.events("/native/track/impression?ad=" + ad).size();
        AdEvents.runCallbackService();
        // No impression has been posted before the clock moves.
        assertEquals(impressions, server.events("/v4/impression").size());
        // 1100 ms passes the one-second view time with some margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The impression is posted through CallbackService, so its intents must run before
        // waiting.
        AdEvents.runCallbackService();
        waitFor("the impression and its tracker", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.events("/v4/impression").size() > impressions
                        && server.events("/native/track/impression?ad=" + ad).size() == tracked + 1;
            }
        });

        final int clicks = server.events("/v4/click").size();
        final int clickTracked = server.events("/native/track/click?ad=" + ad).size();
        // Clicking the call to action opens the ad's landing URL as a started activity.
        callToAction.performClick();
        Intent landing = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(landing.getDataString(), landing.getDataString().endsWith("/native/" + ad + "/landing"));
        AdEvents.runCallbackService();
        waitFor("the click and its tracker", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.events("/v4/click").size() == clicks + 1
                        && server.events("/native/track/click?ad=" + ad).size() == clickTracked + 1;
            }
        });
    }

    @Test
    public void serverSideAdComesThroughGetAd() throws Exception {
        final AdServer.MediationReply mediation = server.mediation;
        // Only this unit's mediation is replaced, with server ad 1; other units keep the saved
        // reply.
        server.mediation = new AdServer.MediationReply() {
            @Override
            public String mediation(String adUnitId, String requestBody) {
                return AD_UNIT_ID.equals(adUnitId) ? AdServer.commands(NativeAds.serverAd(1))
                        : mediation.mediation(adUnitId, requestBody);
            }
        };
        int getAds = server.events("/v4/getAd").size();
        try {
            final ListView list = new ListView(Robolectric.buildActivity(Activity.class).setup().get());
            // Three items are enough to reach the first ad row at position 2.
            showList(list, Arrays.asList("Audio 0", "Audio 1", "Audio 2"), FeedCard.BUILDER);
            waitFor("an ad row at position 2", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return list.getChildAt(2) instanceof FeedCard;
                }
            });
            // The title is server ad 1's, and the ad arrived through a new getAd request.
            assertEquals("Cricket Live", ((TextView) list.getChildAt(2).findViewById(R.id.native_ad_title)).getText().toString());
            assertTrue(server.events("/v4/getAd").size() > getAds);
        } finally {
            server.mediation = mediation;
        }
    }

    @Test
    public void recycledAdRowShowsItsNewAdWithoutTheEarlierPlayer() throws Exception {
        final AdServer.MediationReply mediation = server.mediation;
        final String placeSettings = server.adPlaceSettings;
        // Counts mediation replies for AD_UNIT_ID only, because && skips getAndIncrement for other
        // units. A count of 0 picks that unit's first reply to be the video ad.
        final AtomicInteger served = new AtomicInteger();
        VastAds.serve(server);
        // Every media source reports a 2000 ms duration and no preparation delay, so the video
        // player can prepare in the sandbox.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Allows native video ads for the place, with a 30-second refresh.
        server.adPlaceSettings = "{\"refreshInterval\":30,\"nativeVideoAllowed\":true}";
        // The first ad served has a 640x360 video and no image, the others are the stand-in's image ads
        server.mediation = (unit, body) -> AD_UNIT_ID.equals(unit) && served.getAndIncrement() == 0
                ? AdServer.commands(VastAds.showNative(server.endpoint())) : mediation.mediation(unit, body);
        try {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < 40; i++) {
                items.add("Video " + i);
            }
            final ListView list = new ListView(Robolectric.buildActivity(Activity.class).setup().get());
            showList(list, items, VideoCardNativeAdView.BUILDER);
            waitFor("an ad row at position 2", () -> list.getChildAt(2) instanceof VideoCardNativeAdView);
            Set<View> videoCards = new HashSet<>();
            // Jumps down five rows at a time so ad rows scroll out of view and their views are
            // reused for later ad rows.
            for (int first = 0; first < items.size(); first += 5) {
                list.setSelection(first);
                // Lets the list lay out its new rows before they are read.
                shadowOf(Looper.getMainLooper()).idle();
                for (int i = 0; i < list.getChildCount(); i++) {
                    View card = list.getChildAt(i);
                    TextView title = (TextView) card.findViewById(R.id.native_ad_title);
                    View player = card.findViewById(R.id.amp_vast_native_view);
                    if (title != null && title.getText().toString().equals("Stand-in video")) {
                        videoCards.add(card);
                        // The player keeps the video's 640x360 ratio under integer division; for
                        // example, a 320-pixel-wide player must be 180 high.
                        assertEquals(player.getWidth() * 360 / 640, player.getHeight());
                    } else if (videoCards.contains(card)) {
                        // It must hold no player from the earlier video and must show the new
                        // image ad's cover.
                        assertNull(player);
                        assertTrue(title.getText().toString(), Arrays.asList("Chai Point", "Cricket Live", "Desi Beats")
                                .contains(title.getText().toString()));
                        ImageView cover = (ImageView) card.findViewById(R.id.native_ad_image);
                        assertTrue(cover != null && cover.isShown() && cover.getDrawable() != null);
                        // One recycled card is enough to pass.
                        return;
                    }
                }
            }
            // Reached only if no video card's view was reused by the end of the 40 items.
            fail("no card of the video ad was recycled for another ad");
        } finally {
            server.mediation = mediation;
            server.adPlaceSettings = placeSettings;
        }
    }

    @Test
    public void poolSettingsWithoutTtlKeepTheDefaultLifetime() throws Exception {
        // A lifetime of 0 would expire every pooled ad at once and reload the pool without end
        StreamAdSource source = StreamAdSource.getInstance(RuntimeEnvironment.getApplication(), "no-ttl");
        new StreamAdPlacement(source, null).applySettings(
                new CapacityConfig.Builder(new JSONObject("{\"capacity\":{\"max\":2}}")).build());
        // 30 minutes, or 1,800,000 ms, stays the lifetime when the settings give no TTL.
        assertEquals(30 * 60 * 1000L, source.settings.lifetime);
        // The pool size follows the capacity's max of 2.
        assertEquals(2, source.settings.capacity.size);
    }

    /** Shows the items in the list through the app's BaseActivity.adapter with the given ad card. */
    private static StreamAdAdapter showList(ListView list, List<String> items, NativeAdView.Builder card) {
        Activity activity = (Activity) list.getContext();
        // Making the list the activity's content lets it be laid out and have child rows to read.
        activity.setContentView(list);
        // BaseActivity.adapter wraps the plain item adapter and adds ad rows built with the given
        // card.
        StreamAdAdapter adapter = BaseActivity.adapter(
                new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items), card, activity);
        list.setAdapter(adapter);
        return adapter;
    }

    /** Lets the main looper run, its clock moving on, until the condition holds. */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The 30-second limit counts real time, not looper time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each pass moves the looper's clock by 50 ms and sleeps 20 ms of real time so
            // background requests can finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
