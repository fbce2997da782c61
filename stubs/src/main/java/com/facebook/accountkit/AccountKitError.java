/* Stand-in for AccountKit's AccountKitError (sign-in services are not rebuilt here). */
package com.facebook.accountkit;

public final class AccountKitError {

    private final String userFacingMessage;

    public AccountKitError(String userFacingMessage) {
        this.userFacingMessage = userFacingMessage;
    }

    public String getUserFacingMessage() {
        return userFacingMessage;
    }
}
