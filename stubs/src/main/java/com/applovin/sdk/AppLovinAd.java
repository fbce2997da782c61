/* Stand-in for AppLovin's AppLovinAd (ad services are not rebuilt here): one loaded test ad. */
package com.applovin.sdk;

public final class AppLovinAd {

    private final AppLovinAdSize size;
    private final long adIdNumber;

    AppLovinAd(AppLovinAdSize size, long adIdNumber) {
        this.size = size;
        this.adIdNumber = adIdNumber;
    }

    public AppLovinAdSize getSize() {
        return size;
    }

    public long getAdIdNumber() {
        return adIdNumber;
    }
}
