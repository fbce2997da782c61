/*
 * Part of the ad server stand-in (an ad service is not rebuilt here): the GET_CLIENT_AD commands
 * that hand an ad to one of the app's mediation adapters, each with the adNetworkSettings that
 * adapter reads. A run sets AdServer.mediation to reply(...) of one of them.
 */
package com.privito.stubs;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ClientAds {

    private ClientAds() {
    }

    /** AdMob (banner, interstitial, native): the ad unit. */
    public static String admob(String adNetworkId, String adUnitId) {
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("adunitid", adUnitId);
        return AdServer.getClientAd(adNetworkId, settings);
    }

    /** AppLovin (interstitial, native): the SDK key and the placement shown. */
    public static String applovin(String sdkKey, String placement) {
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("sdkKey", sdkKey);
        settings.put("placement", placement);
        return AdServer.getClientAd("applovin", settings);
    }

    /** AdColony (video): the app, the zone to play and every zone of the app. */
    public static String adcolony(String appId, String zoneId, String... allZoneIds) {
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("appid", appId);
        settings.put("zoneid", zoneId);
        settings.put("allZoneIds", String.join(",", allZoneIds));
        return AdServer.getClientAd("adcolony", settings);
    }

    /** Answers every mediation request with these commands, tried in order. */
    public static AdServer.MediationReply reply(final String... commands) {
        return new AdServer.MediationReply() {
            @Override
            public String mediation(String adUnitId, String requestBody) {
                return AdServer.commands(commands);
            }
        };
    }
}
