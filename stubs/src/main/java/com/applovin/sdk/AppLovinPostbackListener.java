/* Stand-in for AppLovin's AppLovinPostbackListener (ad services are not rebuilt here). */
package com.applovin.sdk;

public interface AppLovinPostbackListener {

    void onPostbackSuccess(String url);

    void onPostbackFailure(String url, int errorCode);
}
