/* Stand-in for AppLovin's AppLovinAd (ad services are not rebuilt here): one loaded test ad. */
package com.applovin.sdk;

public final class AppLovinAd {

    AppLovinAd() {
    }
}
