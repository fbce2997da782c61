/*
 * Stand-in for AdMob's NativeAd (ad services are not rebuilt here): a native test ad; a tap on one
 * of its asset views (see NativeAdView) leaves the app, until the ad is destroyed.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;

public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }

    private final AdListener adListener;
    private boolean destroyed;

    NativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    public void destroy() {
        destroyed = true;
    }

    void click() {
        if (!destroyed && adListener != null) {
            adListener.onAdLeftApplication();
        }
    }

    /** A plain image of one colour, named by its uri. */
    static Image image(final String name, final int color) {
        return new Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(color);
            }

            @Override
            public Uri getUri() {
                return Uri.parse("admob-test-ad:" + name);
            }
        };
    }
}
