/*
 * Stand-in for AppLovin's AppLovinInterstitialAd (ad services are not rebuilt here): the dialog it
 * creates shows a loaded ad full screen: shown -> adDisplayed, tapped -> adClicked, dismissed ->
 * adHidden.
 */
package com.applovin.adview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {

    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, final Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener displayListener;
            private AppLovinAdClickListener clickListener;

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                displayListener = listener;
            }

            @Override
            public void setAdClickListener(AppLovinAdClickListener listener) {
                clickListener = listener;
            }

            @Override
            public void showAndRender(final AppLovinAd ad, String placement) {
                Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                TextView view = new TextView(context);
                // This stub shows a fixed "Test Ad: AppLovin" label and ignores the placement
                // argument, unlike the AppLovin SDK, which renders the ad's own content.
                view.setText("Test Ad: AppLovin");
                view.setGravity(Gravity.CENTER);
                view.setBackgroundColor(Color.rgb(0, 160, 120));
                view.setTextColor(Color.WHITE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.adClicked(ad);
                        }
                    }
                });
                dialog.setContentView(view);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (displayListener != null) {
                            displayListener.adHidden(ad);
                        }
                    }
                });
                dialog.show();
                if (displayListener != null) {
                    displayListener.adDisplayed(ad);
                }
            }
        };
    }
}
