/*
 * Stand-in for Facebook AccountKit (the SDK is served, but its sign-in service can't be reached
 * here). A phone login is the AccountKitActivity stand-in, which answers at once as its test
 * account and keeps that login in the shared preferences below; getCurrentAccessToken() and
 * getCurrentAccount() read it there until logOut.
 */
package com.facebook.accountkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class AccountKit {

    private static final String LOGIN = "com.facebook.accountkit.login";

    private static Context applicationContext;

    private AccountKit() {
    }

    public static synchronized void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        String token = login().getString("token", null);
        return token == null ? null : new AccessToken(token, login().getString("account_id", null), null, 0, null);
    }

    /** Answers on the main looper with the logged-in account, or a LOGIN_INVALIDATED error. */
    public static void getCurrentAccount(final AccountKitCallback<Account> callback) {
        final AccessToken token = getCurrentAccessToken();
        final PhoneNumber phoneNumber = new PhoneNumber(login().getString("country_code", ""), login().getString("phone_number", ""));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    callback.onError(new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED));
                } else {
                    callback.onSuccess(new Account(token.getAccountId(), phoneNumber, null));
                }
            }
        });
    }

    public static synchronized void logOut() {
        login().edit().clear().apply();
    }

    private static SharedPreferences login() {
        return applicationContext.getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
    }
}
