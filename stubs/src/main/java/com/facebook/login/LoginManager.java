/*
 * Stand-in for the Facebook SDK's LoginManager (the SDK is served, but its sign-in service can't be
 * reached here). A login completes as the test user below without a Facebook screen: on the main
 * looper the callback registered with the CallbackManager gets a LoginResult with a fresh token for
 * that user, whose name and e-mail GraphRequest's /me answers.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {

    private static final String TEST_USER_ID = "100000000000001";

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Set<String> granted = permissions == null ? new HashSet<String>() : new HashSet<>(permissions);
        final LoginResult result = new LoginResult(new AccessToken(UUID.randomUUID().toString(), null, TEST_USER_ID,
                granted, null, AccessTokenSource.TEST_USER, null, null, null), granted, Collections.<String>emptySet());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /** Nothing to clear: the stand-in keeps no current token or profile. */
    public void logOut() {
    }

}
