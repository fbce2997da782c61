/*
 * Stand-in for Splunk Mint (crash reporting services are not rebuilt here): keeps the API key of
 * the session it is asked to start.
 */
package com.splunk.mint;

import android.content.Context;

public final class Mint {

    private static String apiKey;

    private Mint() {
    }

    public static synchronized void initAndStartSession(Context context, String apiKey) {
        Mint.apiKey = apiKey;
    }

    public static synchronized String sessionApiKey() {
        return apiKey;
    }
}
