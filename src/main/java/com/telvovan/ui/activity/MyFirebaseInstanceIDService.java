/*
 * Reacts to a Firebase instance ID token refresh by reading the new token, the device's ANDROID_ID
 * and the app's version name. It then passes all three to sendRegistrationToServer, which posts
 * them through RestClient.signinAndroid with the fixed platform string "android".
 */
package com.telvovan.ui.activity;

import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.telvovan.ui.model.RestClient;
import com.telvovan.ui.pojo.BasePojo;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called when the InstanceID token is refreshed; registers the new token
     * together with the device id and app version.
     */
    @Override
    public void onTokenRefresh() {

        // Any failure, such as the package lookup throwing, is logged and the token is not sent.
        try {

            // Get updated InstanceID token.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.d(TAG, "Refreshed token: " + refreshedToken);

            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // The empty default is replaced before use, because a failed lookup leaves the try
            // block before the send.
            String versionName = "";

            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            sendRegistrationToServer(refreshedToken, deviceId, versionName);

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

    /**
     * Sends the token to the app server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token, String deviceId, String versionName) {

        // The outcome is only logged: success prints the server's message to stdout, and failure
        // is ignored, so nothing here retries the registration.
        RestClient.get().signinAndroid("android", token, deviceId, versionName, new Callback<BasePojo>() {
            @Override
            public void success(BasePojo pojo, Response response) {

                if (pojo != null) {
                    try {
                        System.out.println("registration done :" + pojo.getMessage());

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

}
