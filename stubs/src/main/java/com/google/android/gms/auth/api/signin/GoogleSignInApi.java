/*
 * Stand-in for Google sign-in's GoogleSignInApi (play-services-auth is served, but Google's sign-in
 * service can't be reached here); Auth.GoogleSignInApi is the one in use.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface GoogleSignInApi {

    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
