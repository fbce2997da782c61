/*
 * Stand-in for the AppLovin SDK (ad services are not rebuilt here): one instance per SDK key,
 * handing out the ad, native-ad and postback services. An SDK key that contains "nofill" gets no
 * ads (error 204, AppLovin's no-fill code); any other gets test ads.
 */
package com.applovin.sdk;

import android.content.Context;

import com.applovin.nativeAds.AppLovinNativeAdService;

import java.util.HashMap;
import java.util.Map;

public final class AppLovinSdk {

    private static final Map<String, AppLovinSdk> INSTANCES = new HashMap<>();

    private final AppLovinAdService adService;
    private final AppLovinNativeAdService nativeAdService;
    private final AppLovinPostbackService postbackService = new AppLovinPostbackService();

    private AppLovinSdk(String sdkKey) {
        boolean fills = !sdkKey.contains("nofill");
        adService = new AppLovinAdService(fills);
        nativeAdService = new AppLovinNativeAdService(fills);
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = INSTANCES.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk(sdkKey);
            INSTANCES.put(sdkKey, sdk);
        }
        return sdk;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public AppLovinNativeAdService getNativeAdService() {
        return nativeAdService;
    }

    public AppLovinPostbackService getPostbackService() {
        return postbackService;
    }
}
