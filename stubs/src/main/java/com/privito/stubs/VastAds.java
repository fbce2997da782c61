/*
 * Stand-in for the VAST video side of the Privito ad server (an ad service is not rebuilt here):
 * the inline VAST document it puts in a SHOW_AD reply, and the paths that document points back
 * at (one media file, the impression, the tracking events, the click), each recorded by AdServer.
 * The media is a placeholder payload served as video/mp4: the stand-in encodes no video.
 */
package com.privito.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class VastAds {

    public static final String PATH = "/vast/";
    public static final String MEDIA = PATH + "media.mp4";
    public static final String[] EVENTS = {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"};

    private VastAds() {
    }

    /** The inline VAST document whose URLs point at the given stand-in. */
    public static String document(String endpoint) {
        StringBuilder tracking = new StringBuilder();
        for (String event : EVENTS) {
            tracking.append("<Tracking event=\"").append(event).append("\"><![CDATA[")
                    .append(endpoint).append(PATH).append("track?event=").append(event).append("]]></Tracking>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"><Ad id=\"stand-in\"><InLine>"
                + "<AdSystem>Privito stand-in</AdSystem><AdTitle>Stand-in video</AdTitle>"
                + "<Impression><![CDATA[" + endpoint + PATH + "impression]]></Impression>"
                + "<Creatives><Creative><Linear><Duration>00:00:02</Duration>"
                + "<TrackingEvents>" + tracking + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough><![CDATA[" + endpoint + PATH + "landing]]></ClickThrough>"
                + "<ClickTracking><![CDATA[" + endpoint + PATH + "click]]></ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                + "<![CDATA[" + endpoint + MEDIA + "]]></MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /** A SHOW_AD command carrying the document, for AdServer's mediation and getAd replies. */
    public static String showAd(String endpoint) {
        return AdServer.showAd("privito", null, "\"vast\":" + AdServer.quote(document(endpoint)));
    }

    /** A SHOW_AD command of a native ad whose media is the document's video. */
    public static String showNative(String endpoint) {
        return AdServer.showAd("privito", null,
                "\"native\":{\"title\":\"Stand-in video\",\"text\":\"A native ad with video\",\"vasttag\":"
                        + AdServer.quote(document(endpoint)) + "}",
                "\"callbacks\":{\"impression\":[" + AdServer.quote(endpoint + PATH + "native-impression") + "],\"click\":[]}");
    }

    /**
     * Answers mediation for the given video ad units with the VAST SHOW_AD (other units keep the
     * server's answer) and serves the document's media and trackers.
     */
    public static void install(final AdServer server, String... videoAdUnitIds) {
        final Set<String> units = new HashSet<>(Arrays.asList(videoAdUnitIds));
        final AdServer.MediationReply others = server.mediation;
        server.mediation = new AdServer.MediationReply() {
            @Override
            public String mediation(String adUnitId, String requestBody) {
                return units.contains(adUnitId) ? AdServer.commands(showAd(server.endpoint()))
                        : others.mediation(adUnitId, requestBody);
            }
        };
        serve(server);
    }

    /** Serves the media file and answers the trackers the document names. */
    public static void serve(AdServer server) {
        server.handle(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (exchange.getRequestURI().getPath().equals(MEDIA)) {
                    byte[] media = new byte[4096];
                    for (int i = 0; i < media.length; i++) {
                        media[i] = (byte) i;
                    }
                    AdServer.reply(exchange, 200, "video/mp4", media);
                } else {
                    AdServer.reply(exchange, 200, "text/plain", new byte[0]);
                }
            }
        });
    }
}
