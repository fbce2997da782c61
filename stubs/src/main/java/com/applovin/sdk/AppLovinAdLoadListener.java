/* Stand-in for AppLovin's AppLovinAdLoadListener (ad services are not rebuilt here). */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
