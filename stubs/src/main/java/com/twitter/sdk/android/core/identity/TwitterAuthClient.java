/*
 * Stand-in for Twitter's TwitterAuthClient (sign-in services are not rebuilt here). authorize
 * completes as the test user below without the Twitter screen: on the main looper the session
 * (fresh token) becomes the active one of Twitter.getSessionManager() and goes to the callback;
 * requestEmail answers the e-mail of that user.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterAuthClient {

    public static final long TEST_USER_ID = 300000000000001L;
    public static final String TEST_USER_NAME = "twitter_tester";
    public static final String TEST_USER_EMAIL = "twitter.tester@example.com";

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TwitterSession session = new TwitterSession(new TwitterAuthToken(UUID.randomUUID().toString(),
                        UUID.randomUUID().toString()), TEST_USER_ID, TEST_USER_NAME);
                Twitter.getSessionManager().setActiveSession(session);
                callback.success(new Result<>(session));
            }
        });
    }

    public void requestEmail(final TwitterSession session, final Callback<String> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (session != null && session == Twitter.getSessionManager().getActiveSession()) {
                    callback.success(new Result<>(TEST_USER_EMAIL));
                } else {
                    callback.failure(new TwitterException("Session is not active"));
                }
            }
        });
    }
}
