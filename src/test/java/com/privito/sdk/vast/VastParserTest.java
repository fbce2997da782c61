/*
 * Tests VAST parsing and model preparation against a fresh AdServer per test. A wrapper's trackers
 * are merged with those of the inline document it points to, and inputs that lead to no inline ad,
 * or to media the MediaPicker won't take, yield null.
 */
package com.privito.sdk.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.privito.sdk.vast.domain.CacheStatus;
import com.privito.sdk.vast.domain.CompanionAdPicker;
import com.privito.sdk.vast.domain.IconPicker;
import com.privito.sdk.vast.domain.MediaPicker;
import com.privito.sdk.vast.domain.Vast;
import com.privito.sdk.vast.domain.VastModel;
import com.privito.stubs.AdServer;
import com.privito.stubs.VastAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VastParserTest {

    /**
     * JUnit builds a new instance per test method, so each test gets its own server on a free
     * port, stopped in stop().
     */
    private final AdServer server;

    public VastParserTest() throws Exception {
        server = AdServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * A VAST 3.0 wrapper that points at tagUri and adds one impression, one start tracker and one
     * click tracker of its own, on a host of its own so they can be told apart from the inline
     * document's.
     */
    private static String wrapper(String tagUri) {
        return "<VAST version=\"3.0\"><Ad><Wrapper><VASTAdTagURI><![CDATA[" + tagUri + "]]></VASTAdTagURI>"
                + "<Impression>http://w/impression</Impression><Creatives><Creative><Linear><TrackingEvents>"
                + "<Tracking event=\"start\">http://w/start</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickTracking>http://w/click</ClickTracking></VideoClicks>"
                + "</Linear></Creative></Creatives></Wrapper></Ad></VAST>";
    }

    private void serve(String path, final String xml) {
        server.handle(path, exchange -> AdServer.reply(exchange, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Runs the SDK's media, icon and companion pickers over the parsed document; the media and
     * companion pickers take the application context.
     */
    private static VastModel prepare(Vast vast) {
        Context context = RuntimeEnvironment.getApplication();
        return VastModel.Processor.prepare(vast, new MediaPicker(context), new IconPicker(), new CompanionAdPicker(context));
    }

    @Test
    public void followsWrappersAndGroupsTrackers() {
        String endpoint = server.endpoint();
        serve("/inline", VastAds.document(endpoint));
        // The wrapper's trackers come first in each list, then the inline document's:
        // impressionUrls, for example, is the wrapper's impression followed by the server's
        // /vast/impression, while midpoint, which only the inline document has, holds one URL.
        VastModel model = prepare(Vast.process(wrapper(endpoint + "/inline")));

        assertEquals(Arrays.asList("http://w/impression", endpoint + "/vast/impression"), model.impressionUrls);
        assertEquals(Arrays.asList("http://w/start", endpoint + "/vast/track?event=start"), model.getTrackingUrls("start"));
        assertEquals(Arrays.asList(endpoint + "/vast/track?event=midpoint"), model.getTrackingUrls("midpoint"));
        assertEquals(Arrays.asList("http://w/click", endpoint + "/vast/click"), model.clickTrackingUrls);
        assertEquals(endpoint + "/vast/landing", model.clickThroughUrl);
        assertEquals(endpoint + VastAds.MEDIA, model.mediaModel.mediaUrl);
        // Right after preparation the media is still being loaded into the cache, not yet cached.
        assertEquals(CacheStatus.Status.IS_LOADING, model.mediaModel.cacheStatus.status);
    }

    @Test
    public void refusesWhatLeadsToNoInlineAdAndDropsUnplayableMedia() {
        String endpoint = server.endpoint();
        // Four routes to null: text that is not VAST, a VAST with no Ad, a wrapper whose tag URI
        // is a path nothing serves, and a wrapper served at the very path it points to, which
        // would otherwise be followed without end.
        assertNull(Vast.process("not a VAST document"));
        assertNull(Vast.process("<VAST version=\"3.0\"/>"));
        assertNull(Vast.process(wrapper(endpoint + "/missing")));
        serve("/loop", wrapper(endpoint + "/loop"));
        assertNull(Vast.process(wrapper(endpoint + "/loop")));

        // Swapping the MIME type leaves a document that still parses, but with no mp4 file the
        // MediaPicker picks nothing and mediaModel is null.
        String flashOnly = VastAds.document(endpoint).replace("video/mp4", "video/x-flv");
        assertNull(prepare(Vast.process(flashOnly)).mediaModel);
    }
}
