/*
 * Stand-in for Twitter's TweetComposer (the Twitter SDK is not served here): the intent it builds
 * is the plain share intent with the tweet's text and link.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

import java.net.URL;

public class TweetComposer {

    public static class Builder {

        private String text;
        private URL url;

        public Builder(Context context) {
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Intent createIntent() {
            StringBuilder tweet = new StringBuilder(text == null ? "" : text);
            if (url != null) {
                tweet.append(tweet.length() == 0 ? "" : " ").append(url);
            }
            return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, tweet.toString());
        }
    }
}
