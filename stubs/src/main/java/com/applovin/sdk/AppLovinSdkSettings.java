/* Stand-in for AppLovin's AppLovinSdkSettings (ad services are not rebuilt here): default settings. */
package com.applovin.sdk;

public class AppLovinSdkSettings {
}
