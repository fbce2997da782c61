/* Stand-in for AdColony 2.x's AdColonyVideoAd (ad services are not rebuilt here): a zone's video. */
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd {

    public AdColonyVideoAd(String zoneId) {
        super(zoneId);
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }
}
