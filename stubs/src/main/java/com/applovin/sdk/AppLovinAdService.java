/* Stand-in for AppLovin's AppLovinAdService (ad services are not rebuilt here): loads the next test ad on the main looper. */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {

    /** AppLovin's code for "no ad to show". */
    public static final int NO_FILL = 204;

    private final boolean fills;

    AppLovinAdService(boolean fills) {
        this.fills = fills;
    }

    public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fills) {
                    listener.adReceived(new AppLovinAd());
                } else {
                    listener.failedToReceiveAd(NO_FILL);
                }
            }
        });
    }
}
