/*
 * Stand-in for the Facebook SDK's GraphRequest (the SDK is served, but the Graph API can't be
 * reached here). Only the /me request: executeAsync answers its callback on the main looper with
 * the fields asked for ("fields" parameter; id and name by default) of the token's user, who is
 * LoginManager's test user (the name and e-mail below); with no token, with no object.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {

    private static final String TEST_USER_NAME = "Facebook Tester";
    private static final String TEST_USER_EMAIL = "facebook.tester@example.com";

    public interface GraphJSONObjectCallback {

        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public final GraphRequestAsyncTask executeAsync() {
        final JSONObject me = me();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse());
                }
            }
        });
        return new GraphRequestAsyncTask();
    }

    private JSONObject me() {
        if (accessToken == null) {
            return null;
        }
        List<String> fields = Arrays.asList(parameters.getString("fields", "id,name").split(","));
        JSONObject me = new JSONObject();
        try {
            me.put("id", accessToken.getUserId());
            if (fields.contains("name")) {
                me.put("name", TEST_USER_NAME);
            }
            if (fields.contains("email")) {
                me.put("email", TEST_USER_EMAIL);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
