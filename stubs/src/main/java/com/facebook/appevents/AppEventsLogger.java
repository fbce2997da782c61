/*
 * Stand-in for the Facebook SDK's AppEventsLogger (analytics services are not rebuilt here):
 * counts the app activations it is told of.
 */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    private static int activations;

    public static synchronized void activateApp(Application application) {
        activations++;
    }

    public static synchronized int activations() {
        return activations;
    }
}
