/* Stand-in for AdMob's NativeAppInstallAd (ad services are not rebuilt here): an app-install test ad. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

public class NativeAppInstallAd extends NativeAd {

    public interface OnAppInstallAdLoadedListener {

        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    /**
     * The context is unused and each getter returns a fixed test asset rather than served ones.
     */
    public NativeAppInstallAd(Context context, AdListener adListener) {
        super(adListener);
    }

    public CharSequence getHeadline() {
        return "Test Ad: App Install";
    }

    public CharSequence getBody() {
        return "An app-install ad from the AdMob stand-in.";
    }

    public CharSequence getCallToAction() {
        return "Install";
    }

    public Image getIcon() {
        return image("icon", Color.rgb(52, 168, 83));
    }

    public List<Image> getImages() {
        return Collections.singletonList(image("image", Color.rgb(66, 133, 244)));
    }

    public Double getStarRating() {
        return 4.5;
    }
}
