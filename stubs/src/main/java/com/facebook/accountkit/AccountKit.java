/*
 * Stand-in for Facebook AccountKit (sign-in services are not rebuilt here). A phone login completes
 * as the test account below without the SMS screens: on the main looper the callback gets the
 * Account, and getCurrentAccessToken() holds a fresh token until logOut.
 */
package com.facebook.accountkit;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class AccountKit {

    public static final String TEST_ACCOUNT_ID = "200000000000001";
    public static final PhoneNumber TEST_PHONE_NUMBER = new PhoneNumber("91", "9800000001");

    private static Context applicationContext;
    private static AccessToken currentAccessToken;

    private AccountKit() {
    }

    public static synchronized void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }


    /** Logs in with a phone number (the real SDK: AccountKitActivity, then getCurrentAccount). */
    public static void logInWithPhoneNumber(Activity activity, final AccountKitCallback<Account> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (AccountKit.class) {
                    currentAccessToken = new AccessToken(UUID.randomUUID().toString(), TEST_ACCOUNT_ID);
                }
                callback.onSuccess(new Account(TEST_ACCOUNT_ID, TEST_PHONE_NUMBER));
            }
        });
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void logOut() {
        currentAccessToken = null;
    }
}
