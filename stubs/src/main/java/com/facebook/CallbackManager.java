/*
 * Stand-in for the Facebook SDK's CallbackManager (the SDK is served, but its sign-in and sharing
 * services can't be reached here). The login and share stand-ins answer at once through the
 * callback registered with a manager, so no activity result is ever pending: onActivityResult
 * handles nothing and says so.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
