/*
 * Stand-in for the Facebook SDK's LoginManager (sign-in services are not rebuilt here). A login
 * completes as the test identity below without a Facebook screen: on the main looper the callback
 * registered with the CallbackManager gets a LoginResult with a fresh token, and
 * Profile.getCurrentProfile() holds the user's id, name and e-mail until logOut.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {

    public static final String TEST_USER_ID = "100000000000001";
    public static final String TEST_USER_NAME = "Facebook Tester";
    public static final String TEST_USER_EMAIL = "facebook.tester@example.com";

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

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
        final LoginResult result = new LoginResult(new AccessToken(UUID.randomUUID().toString(), TEST_USER_ID),
                permissions == null ? new HashSet<String>() : new HashSet<>(permissions));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Profile.setCurrentProfile(new Profile(TEST_USER_ID, TEST_USER_NAME, TEST_USER_EMAIL));
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }

}
