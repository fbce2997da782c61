/* Stand-in for AdColony 2.x's AdColonyAdAvailabilityListener (ad services are not rebuilt here). */
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {

    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
