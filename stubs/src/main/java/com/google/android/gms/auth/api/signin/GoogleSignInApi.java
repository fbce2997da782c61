/*
 * Stand-in for Google sign-in's GoogleSignInApi (sign-in services are not rebuilt here). A sign-in
 * completes as the test account below without the account picker: the pending result answers its
 * callback on the main looper with that account and a fresh id token.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.UUID;

public class GoogleSignInApi {

    public static final String TEST_USER_ID = "400000000000001";
    public static final String TEST_USER_NAME = "Google Tester";
    public static final String TEST_USER_EMAIL = "google.tester@example.com";

    public PendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInAccount account = new GoogleSignInAccount(TEST_USER_ID, TEST_USER_NAME, TEST_USER_EMAIL,
                UUID.randomUUID().toString());
        return new PendingResult<>(new GoogleSignInResult(account, new Status(CommonStatusCodes.SUCCESS)));
    }
}
