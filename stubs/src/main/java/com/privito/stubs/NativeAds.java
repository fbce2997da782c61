/*
 * Stand-in for the native ads of the Privito ad server (an ad service is not rebuilt here): plugged
 * into AdServer, it gives the handshake's in-feed positions and pool settings, answers mediation
 * for the native ad units with SHOW_AD native data (and getAd for the GET_SERVER_AD commands of
 * serverAd), and serves the ads' icons, images, landing page and impression/click trackers
 * (recorded like every request, under /native/).
 */
package com.privito.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class NativeAds {

    /** Ad rows go at list position 2, then every 5th position; pools of up to 3 ads live 30 minutes. */
    public static final String IN_FEED_SETTINGS = "\"IN_FEED\":{\"startPositions\":[2],\"period\":5},"
            + "\"AD_POOL_IN_FEED\":{\"capacity\":{\"min\":1,\"max\":3,\"maxVideo\":1},\"ttl\":1800}";

    /** Title, text, call to action and colour of the ads handed out in turn. */
    private static final String[][] ADS = {
            {"Chai Point", "Fresh chai delivered in 20 minutes", "Order", "C62828"},
            {"Cricket Live", "Every match, ball by ball", "Install", "2E7D32"},
            {"Desi Beats", "Top songs of the week, free", "Listen", "1565C0"},
    };

    private NativeAds() {
    }

    /**
     * Serves native ads for the given ad units on the server: their mediation answers become one
     * SHOW_AD with native data each, other units keep the server's answer.
     */
    public static void install(final AdServer server, String... nativeAdUnitIds) {
        final Set<String> units = new HashSet<>(Arrays.asList(nativeAdUnitIds));
        final AdServer.MediationReply others = server.mediation;
        final AtomicInteger served = new AtomicInteger();
        server.settings = "{\"AD_POOL\":{\"ttl\":3600}," + IN_FEED_SETTINGS + "}";
        server.mediation = new AdServer.MediationReply() {
            @Override
            public String mediation(String adUnitId, String requestBody) {
                if (!units.contains(adUnitId)) {
                    return others.mediation(adUnitId, requestBody);
                }
                return AdServer.commands(showNative(server.endpoint(), served.getAndIncrement() % ADS.length));
            }
        };
        final AdServer.AdReply otherAds = server.getAd;
        server.getAd = new AdServer.AdReply() {
            @Override
            public String ad(String requestData, String requestBody) {
                if (!requestData.startsWith("native:")) {
                    return otherAds.ad(requestData, requestBody);
                }
                return showNative(server.endpoint(), Integer.parseInt(requestData.substring(7)) % ADS.length);
            }
        };
        for (int i = 0; i < ADS.length; i++) {
            final Color colour = new Color(Integer.parseInt(ADS[i][3], 16));
            serve(server, "/native/" + i + "/icon.png", png(48, 48, colour), "image/png");
            serve(server, "/native/" + i + "/image.png", png(320, 180, colour.darker()), "image/png");
            serve(server, "/native/" + i + "/landing", ("<html><body><h1>" + ADS[i][0] + "</h1>" + ADS[i][1]
                    + "</body></html>").getBytes(StandardCharsets.UTF_8), "text/html");
        }
        serve(server, "/native/track/", new byte[0], "text/plain");
    }

    /** A GET_SERVER_AD command whose getAd answer is native ad number i. */
    public static String serverAd(int i) {
        return AdServer.getServerAd("native:" + i);
    }

    /** The SHOW_AD command of ad number i, with URLs on the server at the given endpoint. */
    static String showNative(String endpoint, int i) {
        String base = endpoint + "/native/" + i + "/";
        String track = endpoint + "/native/track/";
        return AdServer.showAd("privito", null,
                "\"native\":{\"title\":" + AdServer.quote(ADS[i][0]) + ",\"text\":" + AdServer.quote(ADS[i][1])
                        + ",\"callToActionTitle\":" + AdServer.quote(ADS[i][2]) + ",\"icon\":" + AdServer.quote(base + "icon.png")
                        + ",\"image\":" + AdServer.quote(base + "image.png") + ",\"starRating\":4.5}",
                "\"callbacks\":{\"impression\":[" + AdServer.quote(track + "impression?ad=" + i) + "],"
                        + "\"click\":[" + AdServer.quote(track + "click?ad=" + i) + "]}",
                "\"url\":{\"direct\":" + AdServer.quote(base + "landing") + "}");
    }

    private static void serve(AdServer server, String path, final byte[] body, final String contentType) {
        server.handle(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                AdServer.reply(exchange, 200, contentType, body);
            }
        });
    }

    /** A PNG of one colour. */
    static byte[] png(int width, int height, Color colour) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
