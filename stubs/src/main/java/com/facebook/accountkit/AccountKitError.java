/*
 * Stand-in for AccountKit's AccountKitError (the SDK is served, but its sign-in service can't be
 * reached here). Its user-facing message is its type's message.
 */
package com.facebook.accountkit;

public final class AccountKitError {

    public enum Type {
        LOGIN_INVALIDATED("The request timed out"),
        ARGUMENT_ERROR("Invalid argument provided");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type errorType;

    public AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }

    public String getUserFacingMessage() {
        return errorType.getMessage();
    }
}
