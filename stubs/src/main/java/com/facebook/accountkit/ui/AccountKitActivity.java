/*
 * Stand-in for AccountKit's AccountKitActivity (the SDK is served, but its sign-in service can't be
 * reached here). It shows no phone number or SMS code screens: started with a phone, token
 * configuration under ACCOUNT_KIT_ACTIVITY_CONFIGURATION, it logs in at once as the test account
 * below (kept in the shared preferences that AccountKit's stand-in reads) and finishes with
 * RESULT_OK and an AccountKitLoginResult under its RESULT_KEY, as the real one does once the code
 * is confirmed; any other configuration gets an ARGUMENT_ERROR result.
 */
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;

import java.util.UUID;

public final class AccountKitActivity extends Activity {

    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    private static final String TEST_ACCOUNT_ID = "200000000000001";
    private static final String TEST_COUNTRY_CODE = "91";
    private static final String TEST_PHONE_NUMBER = "9800000001";

    public enum ResponseType {
        CODE,
        TOKEN
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountKitConfiguration configuration = getIntent().getParcelableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        AccountKitError error = null;
        if (configuration != null && configuration.getLoginType() == LoginType.PHONE
                && configuration.getResponseType() == ResponseType.TOKEN) {
            getSharedPreferences("com.facebook.accountkit.login", MODE_PRIVATE).edit()
                    .putString("token", UUID.randomUUID().toString()).putString("account_id", TEST_ACCOUNT_ID)
                    .putString("country_code", TEST_COUNTRY_CODE).putString("phone_number", TEST_PHONE_NUMBER).apply();
        } else {
            error = new AccountKitError(AccountKitError.Type.ARGUMENT_ERROR);
        }
        setResult(error == null ? RESULT_OK : RESULT_CANCELED,
                new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, new AccountKitLoginResultImpl(error)));
        finish();
    }
}
