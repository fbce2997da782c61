/*
 * Stand-in for the Facebook SDK's FacebookException (the SDK is served, but its sign-in and sharing
 * services can't be reached here).
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
