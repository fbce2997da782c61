/*
 * Stand-in for AccountKit's AccountKitCallback (the SDK is served, but its sign-in service can't be
 * reached here).
 */
package com.facebook.accountkit;

public interface AccountKitCallback<RESULT> {

    void onSuccess(RESULT result);

    void onError(AccountKitError error);
}
