/* Stand-in for AppLovin's AppLovinNativeAdLoadListener (ad services are not rebuilt here). */
package com.applovin.nativeAds;

import java.util.List;

public interface AppLovinNativeAdLoadListener {

    void onNativeAdsLoaded(List nativeAds);

    void onNativeAdsFailedToLoad(int errorCode);
}
