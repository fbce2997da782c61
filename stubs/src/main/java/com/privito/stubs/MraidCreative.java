/*
 * Stands in for the creative an ad server hands out in a SHOW_AD answer: a small HTML page that
 * uses the MRAID API. A tap on the ad calls mraid.open with the landing page, the close button
 * calls mraid.close. The same page serves the banner and the interstitial.
 */
package com.privito.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class MraidCreative {

    private MraidCreative() {
    }

    /**
     * Makes the server's SHOW_AD answers (mediation and getAd) carry this creative, and serves the
     * landing page it opens at /landing.
     */
    public static void serveFrom(AdServer server) {
        final String landingUrl = landingUrl(server);
        server.handle("/landing", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                AdServer.reply(exchange, 200, "text/html",
                        "<html><body><h1>Privito test landing page</h1></body></html>".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.mediation = new AdServer.MediationReply() {
            @Override
            public String mediation(String adUnitId, String requestBody) {
                return AdServer.commands(AdServer.showAd("privito", html(landingUrl)));
            }
        };
        server.getAd = new AdServer.AdReply() {
            @Override
            public String ad(String requestData, String requestBody) {
                return AdServer.showAd("privito", html(landingUrl));
            }
        };
    }

    public static String landingUrl(AdServer server) {
        return server.endpoint() + "/landing";
    }

    public static String html(String landingUrl) {
        return "<!DOCTYPE html><html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<script src=\"mraid.js\"></script>"
                + "<style>html,body{margin:0;height:100%;font-family:sans-serif}"
                + "#ad{width:100%;height:100%;min-height:50px;border:0;background:#1565c0;color:#fff;font-size:16px}"
                + "#close{position:absolute;top:0;right:0;width:32px;height:32px;border:0;"
                + "background:#000;color:#fff}</style></head><body>"
                + "<button id=\"ad\">Privito test ad: tap to visit</button>"
                + "<button id=\"close\">X</button>"
                + "<script>"
                + "function start() {"
                + " document.getElementById('ad').onclick = function() { mraid.open('" + landingUrl + "'); };"
                + " document.getElementById('close').onclick = function() { mraid.close(); };"
                + "}"
                + "if (mraid.getState() === 'loading') { mraid.addEventListener('ready', start); } else { start(); }"
                + "</script></body></html>";
    }
}
