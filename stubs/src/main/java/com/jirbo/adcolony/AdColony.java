/*
 * Stand-in for the AdColony 2.x SDK (ad services are not rebuilt here). configure() makes each new
 * zone "unknown" ("loading", its video still downloading, for a zone id that contains "loading"),
 * then on the main looper "active" (a test video is ready) or, for a zone id that contains
 * "nofill", "off", telling the availability listeners either way. Zone ids that contain "v4vc" are
 * rewarded (V4VC) zones.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdColony {

    private static final Map<String, String> ZONE_STATUS = new HashMap<>();
    private static final List<AdColonyAdAvailabilityListener> AVAILABILITY_LISTENERS = new CopyOnWriteArrayList<>();
    private static final List<AdColonyV4VCListener> V4VC_LISTENERS = new CopyOnWriteArrayList<>();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Activity activity;

    private AdColony() {
    }

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        AdColony.activity = activity;
        for (final String zoneId : zoneIds) {
            synchronized (ZONE_STATUS) {
                if (ZONE_STATUS.containsKey(zoneId)) {
                    continue;
                }
                ZONE_STATUS.put(zoneId, zoneId.contains("loading") ? "loading" : "unknown");
            }
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    boolean available = !zoneId.contains("nofill");
                    synchronized (ZONE_STATUS) {
                        ZONE_STATUS.put(zoneId, available ? "active" : "off");
                    }
                    for (AdColonyAdAvailabilityListener listener : AVAILABILITY_LISTENERS) {
                        listener.onAdColonyAdAvailabilityChange(available, zoneId);
                    }
                }
            });
        }
    }

    /** "unknown" or "loading" until the zone's ads are fetched, then "active" or "off"; "invalid" for a zone never configured. */
    public static String statusForZone(String zoneId) {
        synchronized (ZONE_STATUS) {
            String status = ZONE_STATUS.get(zoneId);
            return status == null ? "invalid" : status;
        }
    }

    public static boolean isZoneV4VC(String zoneId) {
        return zoneId != null && zoneId.contains("v4vc");
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        AVAILABILITY_LISTENERS.add(listener);
    }

    public static void removeAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        AVAILABILITY_LISTENERS.remove(listener);
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        V4VC_LISTENERS.add(listener);
    }

    public static void removeV4VCListener(AdColonyV4VCListener listener) {
        V4VC_LISTENERS.remove(listener);
    }

    public static void pause() {
    }

    public static void resume(Activity activity) {
        AdColony.activity = activity;
    }

    static Activity activity() {
        return activity;
    }

    static Handler handler() {
        return HANDLER;
    }

    static void reward(AdColonyV4VCReward reward) {
        for (AdColonyV4VCListener listener : V4VC_LISTENERS) {
            listener.onAdColonyV4VCReward(reward);
        }
    }
}
