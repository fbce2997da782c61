/*
 * Main menu screen, where four tiles open other screens, an info icon opens an about dialog, each
 * tile plays its own entry animation and a banner ad loads below. onCreate inflates the layout,
 * records analytics and hands the launch to AppRater. It looks up the views before
 * setOnClickListner and createAnimation use them, stores a first_login preference, then creates
 * and loads the banner when its container exists. The ad object receives the activity's resume,
 * pause and destroy events, and onAdLoaded shows it. The back key uses a two-press exit: the first
 * press arms a flag for two seconds, and a second press inside that window goes to the home screen
 * and ends the process.
 */
package com.telvovan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privito.sdk.Privito;
import com.privito.sdk.banner.StandardAd;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.ResponseStatus;
import com.telvovan.ui.R;
import com.telvovan.ui.utils.AppRater;
import com.telvovan.ui.utils.Preferences;

public class HomeActivity extends BaseActivity implements  AdEventCallback {

    /**
     * Assigned in onCreate before setOnClickListner and createAnimation, both of which dereference
     * all four.
     */
    public LinearLayout lytMurgaBanao, lytPlayMurga, lytSetting, lytFavorite;
    private Preferences preferences;

    private ImageView iViewInfo;
    private StandardAd standardAd;

    private RelativeLayout bannerView;
    /**
     * Set by the first back press and cleared by a task posted 2000 ms later; showExitDialog reads
     * it to tell a first press from a second.
     */
    boolean doubleBackToExitPressedOnce = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        googleTracker("Home");
        firebaseAnalytics(this,"Home");
        preferences = Preferences.getInstance(this);
        // Runs on every creation of this activity, so recreations such as a rotation reach
        // AppRater as well.
        AppRater.app_launched(this);
        iViewInfo = findViewById(R.id.infoIcon);
        lytPlayMurga = findViewById(R.id.frameMurgaPlay);
        lytMurgaBanao = findViewById(R.id.murgaBanao_layout);
        lytFavorite = findViewById(R.id.favorites_layout);
        lytSetting = findViewById(R.id.setting_layout);
        setOnClickListner();
        createAnimation();
        // Writes "First Time" under first_login on every onCreate, not only on the first one.
        savePrefernceForfirstTime();



        bannerView = getBannerView();
        if (bannerView != null) {
            String adUnitId = getResources().getString(R.string.Home_screen_banner_adUnit);
            standardAd = new StandardAd(this, bannerView, adUnitId, getBannerSize(), this);
            standardAd.loadAd();

        }
    }

    /**
     * Starting size, and also the value getBannerSize returns when the screen size falls in
     * neither of its ranges.
     */
    BannerSize size = BannerSize.BANNER_SIZE_320x50;

    @Nullable
    protected RelativeLayout getBannerView() {
        return findViewById(R.id.banner_view_standard);
    }

    @NonNull
    protected BannerSize getBannerSize() {

        // Example: 5.5 inches gives 320x50 and 9.7 inches gives 728x90. At 3.8, 8.0 or 10.5 inches
        // no branch runs and the field keeps its previous value, which is 320x50 unless an earlier
        // call stored 728x90.
        double scren_inch=getScreenInch();
        if(scren_inch>4 && scren_inch<8){
            size= BannerSize.BANNER_SIZE_320x50;
        }
        if(scren_inch>8 && scren_inch<10){
            size= BannerSize.BANNER_SIZE_728x90;
        }

        return size;
    }

    private void setOnClickListner() {
        // One try covers all five listeners, so an exception from any view stops the listeners
        // after it from being set, and it is only printed.
        try {
            iViewInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AboutUsInfoButton(HomeActivity.this);
                }
            });

            lytPlayMurga.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                 Intent playMurga = new Intent(HomeActivity.this, PlayTelvoVanActivity.class);
                 startActivity(playMurga);
                }
            });
            lytMurgaBanao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the User_logined flag. Users who are not logged in go to
                    // LoginActivity, with the extra mb_from_main_activity carrying the same string
                    // as both key and value.
                    if (preferences.getBoolean("User_logined")) {
                        Intent murgaBanao = new Intent(HomeActivity.this, MurgaBanaoActivity.class);
                        startActivity(murgaBanao);
                    } else {
                        Intent login = new Intent(HomeActivity.this, LoginActivity.class);
                        login.putExtra("mb_from_main_activity", "mb_from_main_activity");
                        startActivity(login);
                    }
                }
            });

            lytSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent setting = new Intent(HomeActivity.this, SettingActivity.class);
                    startActivity(setting);
                }
            });
            lytFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent favorite = new Intent(HomeActivity.this, FavouriteActivity.class);
                    startActivity(favorite);
                }
            });
        } catch (Exception e) {
            System.out.println("Home Activity :" + e);
        }
    }

    public void createAnimation() {
        try {
            // Each tile loads its own animation resource; a repeat count of 0 plays it once, and
            // start begins it at once.
            final Animation settingAnim = AnimationUtils.loadAnimation(this, R.anim.interpolator);
            lytSetting.setAnimation(settingAnim);
            settingAnim.setRepeatCount(0);
            settingAnim.start();

            final Animation favoriteAnim = AnimationUtils.loadAnimation(this, R.anim.interpolator1);
            lytFavorite.setAnimation(favoriteAnim);
            favoriteAnim.setRepeatCount(0);
            favoriteAnim.start();

            final Animation murgaBanaoAnim = AnimationUtils.loadAnimation(this, R.anim.interpolator2);
            lytMurgaBanao.setAnimation(murgaBanaoAnim);
            murgaBanaoAnim.setRepeatCount(0);
            murgaBanaoAnim.start();

            final Animation playMurgaAnim = AnimationUtils.loadAnimation(this, R.anim.interpolator3);
            lytPlayMurga.setAnimation(playMurgaAnim);
            playMurgaAnim.setRepeatCount(0);
            playMurgaAnim.start();

        } catch (Exception e) {
            System.out.println("Home Activity :" + e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; every press goes through the two-press check.
        showExitDialog(HomeActivity.this);
    }

    public void showExitDialog(Activity activity) {
        try {
                // Second press inside the window: the activity opens the home screen, finishes and
                // kills its own process, so nothing after that runs.
                if (doubleBackToExitPressedOnce) {
                    Intent start = new Intent(Intent.ACTION_MAIN);
                    start.addCategory(Intent.CATEGORY_HOME);
                    start.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(start);
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                }
                // First press: the activity sets the flag, shows the toast and posts the reset
                // 2000 ms later on a Handler tied to the calling thread's looper. Presses at 0 s
                // and 1.5 s exit; presses at 0 s and 2.5 s show the toast twice.
                this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);

        } catch (Exception e) {
            System.out.println("Home Activity :" + e);
        }
    }

    public void savePrefernceForfirstTime() {
        preferences.setString("first_login", "First Time");
    }

    @Override
    protected void onResume() {
        // When no banner container was found standardAd is null, so the ad call throws. The catch
        // prints the trace after super.onResume and Privito.onActivityResumed have already run.
        try{
            super.onResume();
            Privito.onActivityResumed(this);
            standardAd.onActivityResumed();

        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        try{
            super.onDestroy();
            // Forwards the destroy to the ad after the activity's own teardown; the catch handles
            // a null standardAd the same way as onResume.
            standardAd.onActivityDestroyed();
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    @Override
    protected void onPause() {
        try{
            super.onPause();
            // Same order as onResume: the framework first, then the ad SDK, then the banner
            // object.
            Privito.onActivityPaused(this);
            standardAd.onActivityPaused();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoaded() {
        // Reveals the container and asks the loaded ad to display; standardAd exists whenever
        // bannerView is non-null.
        if (bannerView != null) {
            bannerView.setVisibility(View.VISIBLE);
            standardAd.showAd();
        }
    }

    /**
     * A failed load leaves the container as it was, and nothing retries the request.
     */
    @Override
    public void onAdFailed(ResponseStatus responseStatus) {

    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdCompleted() {

    }
}
