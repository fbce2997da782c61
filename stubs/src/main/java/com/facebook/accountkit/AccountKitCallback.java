/* Stand-in for AccountKit's AccountKitCallback (sign-in services are not rebuilt here). */
package com.facebook.accountkit;

public interface AccountKitCallback<RESULT> {

    void onSuccess(RESULT result);

    void onError(AccountKitError error);
}
