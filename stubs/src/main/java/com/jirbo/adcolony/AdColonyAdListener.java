/* Stand-in for AdColony 2.x's AdColonyAdListener (ad services are not rebuilt here). */
package com.jirbo.adcolony;

public interface AdColonyAdListener {

    void onAdColonyAdAttemptFinished(AdColonyAd ad);

    void onAdColonyAdStarted(AdColonyAd ad);
}
