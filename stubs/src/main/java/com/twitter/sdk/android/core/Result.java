/* Stand-in for Twitter's Result (the Twitter SDK is not served here). */
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
