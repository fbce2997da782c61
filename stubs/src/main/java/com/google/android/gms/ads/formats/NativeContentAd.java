/* Stand-in for AdMob's NativeContentAd (ad services are not rebuilt here): a content test ad. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

public class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {

        void onContentAdLoaded(NativeContentAd ad);
    }

    /**
     * The context is unused and each getter returns a fixed test asset.
     */
    public NativeContentAd(Context context, AdListener adListener) {
        super(adListener);
    }

    public CharSequence getHeadline() {
        return "Test Ad: Content";
    }

    public CharSequence getBody() {
        return "A content ad from the AdMob stand-in.";
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public Image getLogo() {
        return image("logo", Color.rgb(251, 188, 5));
    }

    public List<Image> getImages() {
        return Collections.singletonList(image("image", Color.rgb(234, 67, 53)));
    }
}
