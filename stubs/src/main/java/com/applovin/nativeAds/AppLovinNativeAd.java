/*
 * Stand-in for AppLovin's AppLovinNativeAd (ad services are not rebuilt here): a native test ad
 * with texts and a rating but no images; its click target opens the advertiser's store page.
 */
package com.applovin.nativeAds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppLovinNativeAd {

    public String getTitle() {
        return "Test Ad: AppLovin";
    }

    public String getDescriptionText() {
        return "A native ad from the AppLovin stand-in.";
    }

    public String getCtaText() {
        return "Install";
    }

    public String getIconUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public float getStarRating() {
        return 4f;
    }

    public String getImpressionTrackingUrl() {
        return null;
    }

    public void launchClickTarget(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.applovin.testad"));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
