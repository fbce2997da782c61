/* Stand-in for AdMob's NativeAppInstallAdView (ad services are not rebuilt here): registers an app-install ad's asset views (icon and star rating here, the rest as NativeAdView's). */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setIconView(View view) {
        addAssetView(view);
    }

    public void setStarRatingView(View view) {
        addAssetView(view);
    }
}
