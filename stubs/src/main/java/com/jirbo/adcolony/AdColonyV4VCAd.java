/* Stand-in for AdColony 2.x's AdColonyV4VCAd (ad services are not rebuilt here): a rewarded zone's video; playing it to the end rewards the V4VC listeners. */
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {

    public AdColonyV4VCAd(String zoneId) {
        super(zoneId);
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    void finished() {
        AdColony.reward(new AdColonyV4VCReward(true, "credits", 1));
    }
}
