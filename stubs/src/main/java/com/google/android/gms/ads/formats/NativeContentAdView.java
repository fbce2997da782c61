/* Stand-in for AdMob's NativeContentAdView (ad services are not rebuilt here): a content ad's frame; its asset views are registered as NativeAdView's. */
package com.google.android.gms.ads.formats;

import android.content.Context;

public class NativeContentAdView extends NativeAdView {

    public NativeContentAdView(Context context) {
        super(context);
    }
}
