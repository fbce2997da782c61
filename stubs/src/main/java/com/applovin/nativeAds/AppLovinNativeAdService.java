/* Stand-in for AppLovin's AppLovinNativeAdService (ad services are not rebuilt here): loads native test ads on the main looper. */
package com.applovin.nativeAds;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAdService;

import java.util.ArrayList;
import java.util.List;

public class AppLovinNativeAdService {

    private final boolean fills;

    public AppLovinNativeAdService(boolean fills) {
        this.fills = fills;
    }

    /**
     * AppLovin's service fetches ads over the network; this stub just posts test ads, or 204
     * without fills.
     */
    public void loadNativeAds(final int numberOfAds, final AppLovinNativeAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!fills) {
                    listener.onNativeAdsFailedToLoad(AppLovinAdService.NO_FILL);
                    return;
                }
                List<AppLovinNativeAd> ads = new ArrayList<>();
                for (int i = 0; i < numberOfAds; i++) {
                    ads.add(new AppLovinNativeAd());
                }
                listener.onNativeAdsLoaded(ads);
            }
        });
    }
}
