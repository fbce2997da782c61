/*
 * Stand-in for the Facebook SDK's FacebookCallback (the SDK is served, but its sign-in and sharing
 * services can't be reached here).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
