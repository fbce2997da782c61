/*
 * Stand-in for Google sign-in's SignInHubActivity (play-services-auth is served, but Google's
 * sign-in service can't be reached here). It shows no account picker: started with
 * GoogleSignInApi.getSignInIntent, it finishes at once with RESULT_OK and the test account below
 * (a fresh id token; parcelled, as it would come from Google Play services) and a success status,
 * in the extras getSignInResultFromIntent reads.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import java.util.UUID;

public class SignInHubActivity extends Activity {

    private static final String TEST_USER_ID = "400000000000001";
    private static final String TEST_USER_NAME = "Google Tester";
    private static final String TEST_USER_EMAIL = "google.tester@example.com";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Parcel parcel = Parcel.obtain();
        parcel.writeString(TEST_USER_ID);
        parcel.writeString(TEST_USER_NAME);
        parcel.writeString(TEST_USER_EMAIL);
        parcel.writeString(UUID.randomUUID().toString());
        parcel.setDataPosition(0);
        GoogleSignInAccount account = GoogleSignInAccount.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        setResult(RESULT_OK, new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        finish();
    }
}
