/* Stand-in for AppLovin's AppLovinPostbackService (ad services are not rebuilt here): fires a tracking URL with a GET off the main thread. */
package com.applovin.sdk;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppLovinPostbackService {

    public void dispatchPostbackAsync(final String url, final AppLovinPostbackListener listener) {
        if (url == null || url.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    code = connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    code = -1;
                }
                if (listener == null) {
                    return;
                }
                if (code >= 200 && code < 300) {
                    listener.onPostbackSuccess(url);
                } else {
                    listener.onPostbackFailure(url, code);
                }
            }
        }).start();
    }
}
