/* Stand-in for AdMob's NativeContentAdView (ad services are not rebuilt here): registers a content ad's asset views (the logo here, the rest as NativeAdView's). */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeContentAdView extends NativeAdView {

    public NativeContentAdView(Context context) {
        super(context);
    }

    public void setLogoView(View view) {
        addAssetView(view);
    }
}
