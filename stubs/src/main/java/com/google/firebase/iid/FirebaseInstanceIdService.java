/*
 * Stand-in for Firebase's FirebaseInstanceIdService (push services are not rebuilt here): a plain
 * Service; the host calls onTokenRefresh when the token is new.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
