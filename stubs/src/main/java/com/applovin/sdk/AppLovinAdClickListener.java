/* Stand-in for AppLovin's AppLovinAdClickListener (ad services are not rebuilt here). */
package com.applovin.sdk;

public interface AppLovinAdClickListener {

    void adClicked(AppLovinAd ad);
}
