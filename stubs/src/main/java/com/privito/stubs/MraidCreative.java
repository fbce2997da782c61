/*
 * Stands in for the creative an ad server hands out in a SHOW_AD answer: a small HTML page that
 * uses the MRAID API. A tap on the ad calls mraid.open with the landing page, the close button
 * calls mraid.close. The same page serves the banner and the interstitial.
 */
package com.privito.stubs;

public final class MraidCreative {

    private MraidCreative() {
    }

    public static String html(String landingUrl) {
        return "<!DOCTYPE html><html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<script src=\"mraid.js\"></script>"
                + "<style>html,body{margin:0;height:100%;font-family:sans-serif}"
                + "#ad{width:100%;height:100%;border:0;background:#1565c0;color:#fff;font-size:16px}"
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
