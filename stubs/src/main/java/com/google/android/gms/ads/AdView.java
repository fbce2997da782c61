/*
 * Stand-in for AdMob's AdView (ad services are not rebuilt here): loads on the main looper and, on
 * a fill (see AdRequest), shows a test banner of its size; tapping it leaves the app.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Defaults to BANNER, whereas AdMob's AdView throws IllegalStateException when loadAd is
     * called with no ad size set.
     */
    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With no listener the load is dropped and no banner appears, unlike AdMob, which
                // shows a loaded ad without one.
                if (destroyed || adListener == null) {
                    return;
                }
                if (!AdRequest.fills(adUnitId)) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    return;
                }
                showTestBanner();
                adListener.onAdLoaded();
            }
        });
    }

    private void showTestBanner() {
        float density = getResources().getDisplayMetrics().density;
        TextView banner = new TextView(getContext());
        banner.setText("Test Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.rgb(66, 133, 244));
        banner.setTextColor(Color.WHITE);
        banner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed && adListener != null) {
                    adListener.onAdLeftApplication();
                }
            }
        });
        removeAllViews();
        addView(banner, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
    }

    /** Pauses refreshing (a test banner has none). */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
