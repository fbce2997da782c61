/*
 * Settings screen that shows the app's version name and a switch persisting the notification
 * preference as the string "true" or "false". onCreate binds views, attaches the switch listener,
 * then calls getVersion and notificationStatus, so the stored value is applied to a switch that
 * already writes back on change. A banner ad is loaded when the layout has a container and shown
 * from onAdLoaded. onResume and onPause forward the lifecycle to the ad SDK, and onResume also
 * sets the title and navigation state.
 */
package com.telvovan.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privito.sdk.Privito;
import com.privito.sdk.banner.StandardAd;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.ResponseStatus;
import com.telvovan.ui.R;
import com.telvovan.ui.utils.AppConstants;
import com.telvovan.ui.utils.Preferences;

public class SettingActivity extends BaseActivity implements AdEventCallback {

    LinearLayout lyt, lytSearch;
    TextView tittle, versiontxt;
    PackageInfo pInfo = null;
    String versionName, fromDrawer,byDefaultNotify;
    Preferences preference;
    SwitchCompat switchCompat;
    private SettingActivity ctx = this;
    RelativeLayout bannerView;
    private StandardAd standardAd;
    BannerSize size = BannerSize.BANNER_SIZE_320x50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Adds this activity to the shared AppConstants.ACTIVITIES collection.
        AppConstants.ACTIVITIES.add(ctx);
        googleTracker("Settings");
        firebaseAnalytics(SettingActivity.this, "Settings");

        preference = Preferences.getInstance(this);


        lytSearch = findViewById(R.id.search_text_layout);
        lyt = findViewById(R.id.search_layout);
        tittle = findViewById(R.id.tittle);
        versiontxt = findViewById(R.id.txtLabelValue);
        byDefaultNotify = preference.getString(AppConstants.BYDEFAULT_NOTIFICATION_ON);

        fromDrawer = getIntent().getStringExtra("from_Drawer_side");

        switchCompat = findViewById(R.id.compatSwitch);
        // Registered before notificationStatus runs, so if that call changes the switch state this
        // listener fires and writes the same value back to preferences.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    preference.setString(AppConstants.NOTIFICATION, "true");
                    // Re-sets the state the switch already has; CompoundButton only notifies on an
                    // actual change, so this does not recurse into the listener.
                    switchCompat.setChecked(true);
                    Log.d("You are :", "Checked");
                } else {
                    preference.setString(AppConstants.NOTIFICATION, "false");
                    switchCompat.setChecked(false);
                    Log.d("You are :", " Not Checked");
                }
            }
        });

        // show app version name
        getVersion();
        // set default notification
        notificationStatus();

        // The ad is requested only when the layout has a banner container; onAdLoaded later
        // reveals and shows it.
        bannerView = getBannerView();

        if (bannerView != null) {
            String adUnit = getResources().getString(R.string.Home_screen_banner_adUnit);
            standardAd = new StandardAd(this, bannerView, adUnit, getBannerSize(), this);
            standardAd.loadAd();
        }
    }

    @Nullable
    protected RelativeLayout getBannerView() {
        return findViewById(R.id.banner_view_standard);
    }

    @NonNull
    protected BannerSize getBannerSize() {
        // Exclusive bounds: 6.0 inches gives 320x50, 9.7 gives 728x90, and exactly 8.0 or anything
        // from 10 up keeps the current size field, initially 320x50.
        double inch = getScreenInch();
        if (inch > 4 && inch < 8) {
            size = BannerSize.BANNER_SIZE_320x50;
        }
        if (inch > 8 && inch < 10) {
            size = BannerSize.BANNER_SIZE_728x90;
        }
        return size;
    }


    public void getVersion() {
        try {
            // Flags 0 requests only the basic package info, which already includes versionName.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionName = pInfo.versionName;
        versiontxt.setText(versionName);
    }

    public void notificationStatus(){
        // default notification set true or false
            if(preference.getString(AppConstants.NOTIFICATION).equals("true")){
                switchCompat.setChecked(true);
            }else {
                switchCompat.setChecked(false);
            }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            Privito.onActivityResumed(this);
            // Each step runs in order inside one try, so an exception from any of them skips the
            // rest and is only printed.
            tittle.setVisibility(View.VISIBLE);
            tittle.setText("Settings");
            // Stores this screen's fixed position index in shared AppConstants state before
            // setDrawerAndToolbar runs.
            AppConstants.click_position=5;
            // Empty toolbar title; the visible heading comes from the tittle view set just above.
            setDrawerAndToolbar("");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            // Matching pause call for the resume forwarded to the ad SDK in onResume.
            Privito.onActivityPaused(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAdFailed(ResponseStatus responseStatus) {
    }

    @Override
    public void onAdLoaded() {
        // Ad request succeeded, start to show banner here.
        if(bannerView != null){
            // standardAd exists whenever bannerView is non-null, since onCreate creates it under
            // the same condition.
            bannerView.setVisibility(View.VISIBLE);
            standardAd.showAd();
        }
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdCompleted() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdOpened() {
    }
}
