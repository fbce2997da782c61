/*
 * Stand-in for the Facebook SDK's AppEventsLogger (the SDK is served, but its analytics service
 * can't be reached here): an app activation is reported to no one.
 */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
