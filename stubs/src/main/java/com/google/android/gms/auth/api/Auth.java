/*
 * Stand-in for Google Play services' Auth (play-services-auth is served, but Google's sign-in
 * service can't be reached here): the sign-in API and its entry point. GoogleSignInApi's sign-in
 * intent starts the SignInHubActivity stand-in, which answers at once with its test account.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                    .setClass(client.getContext(), SignInHubActivity.class);
        }

        /** The real one's reading: null without an answer, else the account (success) or the status. */
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || !(data.hasExtra("googleSignInStatus") || data.hasExtra("googleSignInAccount"))) {
                return null;
            }
            GoogleSignInAccount account = data.getParcelableExtra("googleSignInAccount");
            Status status = account != null ? Status.RESULT_SUCCESS : (Status) data.getParcelableExtra("googleSignInStatus");
            return new GoogleSignInResult(account, status);
        }
    };

    private Auth() {
    }
}
