/*
 * Builds one Api implementation in a static initializer when the class is first used, and get()
 * returns that same instance to every caller. Requests go to AppConstants.BASE_URL through OkHttp
 * with 120-second connect and read timeouts.
 */
package com.telvovan.ui.model;

import com.telvovan.ui.utils.AppConstants;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RestClient {
    private static Api REST_CLIENT;
    private static String ROOT = AppConstants.BASE_URL;

    static {
        setupRestClient();
    }

    private RestClient() {
    }

    public static Api get() {
        return REST_CLIENT;
    }

    private static void setupRestClient() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(120, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(120, TimeUnit.SECONDS);

        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // Every request from this client carries a User-Agent header of "Mobile".
                request.addHeader("User-Agent", "Mobile");
            }
        };
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(ROOT).setRequestInterceptor(requestInterceptor)
                .setClient(new OkClient(okHttpClient));
        // requests carry passwords and session tokens in headers and form bodies, so nothing is logged
        builder.setLogLevel(RestAdapter.LogLevel.NONE);
        REST_CLIENT = builder.build().create(Api.class);

    }

}
