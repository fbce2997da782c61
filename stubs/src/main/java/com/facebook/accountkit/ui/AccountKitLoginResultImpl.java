/*
 * Stand-in for AccountKit's AccountKitLoginResultImpl (the SDK is served, but its sign-in service
 * can't be reached here): a finished login, or its error.
 */
package com.facebook.accountkit.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;

final class AccountKitLoginResultImpl implements AccountKitLoginResult {

    public static final Parcelable.Creator<AccountKitLoginResultImpl> CREATOR = new Parcelable.Creator<AccountKitLoginResultImpl>() {
        @Override
        public AccountKitLoginResultImpl createFromParcel(Parcel in) {
            String type = in.readString();
            return new AccountKitLoginResultImpl(type == null ? null : new AccountKitError(AccountKitError.Type.valueOf(type)));
        }

        @Override
        public AccountKitLoginResultImpl[] newArray(int size) {
            return new AccountKitLoginResultImpl[size];
        }
    };

    private final AccountKitError error;

    AccountKitLoginResultImpl(AccountKitError error) {
        this.error = error;
    }

    @Override
    public AccountKitError getError() {
        return error;
    }

    /**
     * Always false in this stub; AccountKit's returns true when the user cancels the login.
     */
    @Override
    public boolean wasCancelled() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(error == null ? null : error.getErrorType().name());
    }
}
