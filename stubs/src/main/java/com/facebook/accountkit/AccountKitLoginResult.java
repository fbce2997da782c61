/*
 * Stand-in for AccountKit's AccountKitLoginResult (the SDK is served, but its sign-in service can't
 * be reached here): what AccountKitActivity hands back under RESULT_KEY.
 */
package com.facebook.accountkit;

import android.os.Parcelable;

public interface AccountKitLoginResult extends Parcelable {

    String RESULT_KEY = "account_kit_log_in_result";

    AccountKitError getError();

    boolean wasCancelled();
}
