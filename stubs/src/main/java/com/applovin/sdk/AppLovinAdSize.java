/* Stand-in for AppLovin's AppLovinAdSize (ad services are not rebuilt here). */
package com.applovin.sdk;

public final class AppLovinAdSize {

    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();

    private AppLovinAdSize() {
    }
}
