/* Stand-in for Twitter's TwitterException (the Twitter SDK is not served here). */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
