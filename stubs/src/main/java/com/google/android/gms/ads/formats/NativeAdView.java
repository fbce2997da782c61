/*
 * Stand-in for AdMob's NativeAdView (ad services are not rebuilt here): the frame a native ad is
 * shown in, with the asset views both ad formats register; setNativeAd makes a tap on each
 * registered asset view a click on the ad.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class NativeAdView extends FrameLayout {

    private final List<View> assetViews = new ArrayList<>();

    public NativeAdView(Context context) {
        super(context);
    }

    void addAssetView(View view) {
        if (view != null) {
            assetViews.add(view);
        }
    }

    public void setImageView(View view) {
        addAssetView(view);
    }

    public void setHeadlineView(View view) {
        addAssetView(view);
    }

    public void setBodyView(View view) {
        addAssetView(view);
    }

    public void setCallToActionView(View view) {
        addAssetView(view);
    }

    public void setNativeAd(final NativeAd ad) {
        for (View view : assetViews) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.click();
                }
            });
        }
    }
}
