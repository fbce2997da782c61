/*
 * Application subclass that, when the process starts, initializes the login, social, ad mediation,
 * event and crash-reporting SDKs and then configures the global image loader. It also creates
 * analytics trackers lazily, one per TrackerName, and caches them for reuse. The default display
 * options are kept in a field and passed into the loader configuration.
 */
package com.telvovan.ui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.multidex.MultiDexApplication;

import com.privito.sdk.Privito;
import com.privito.sdk.mediation.adcolony.AdColonyMediation;
import com.privito.sdk.mediation.admob.AdMobMediation;
import com.privito.sdk.mediation.applovin.ApplovinMediation;
import com.facebook.FacebookSdk;
import com.facebook.accountkit.AccountKit;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.telvovan.ui.R;
import com.telvovan.ui.activity.LoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.splunk.mint.Mint;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

public class TelvoVanApplication extends MultiDexApplication {


    /**
     * Used only as keys into the tracker cache.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    DisplayImageOptions options;


    /**
     * Accessed only through the synchronized getTracker, which keeps reads and writes serialized.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();


    @Override
    public void onCreate() {
        super.onCreate();

        AccountKit.initialize(getApplicationContext());

        // The consumer key and secret come from constants declared on LoginActivity.
        TwitterAuthConfig authConfig = new     TwitterAuthConfig(LoginActivity.TWITTER_KEY, LoginActivity.TWITTER_SECRET);
        Fabric.with(this, new Twitter(authConfig));

        // The SDK is handed the application first, and only then are the three mediation adapters
        // registered.
        Privito.onApplicationCreated(this);
        Privito.addMediationAdapter(new AdMobMediation());
        Privito.addMediationAdapter(new ApplovinMediation());
        Privito.addMediationAdapter(new AdColonyMediation());
        FacebookSdk.sdkInitialize(getApplicationContext());
        FirebaseApp.initializeApp(this);
        AppEventsLogger.activateApp(this);

        Mint.initAndStartSession(TelvoVanApplication.this, "YOUR_MINT_API_KEY");


        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inSampleSize = 3;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = true;

        // Empty URIs and failed loads both show the vediobig placeholder. Each load waits 1000 ms
        // before starting, results are cached on disc, and RGB_565 decoding uses 2 bytes per pixel
        // instead of 4.
        this.options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.vediobig).showImageOnFail(R.mipmap.vediobig).resetViewBeforeLoading(false).delayBeforeLoading(1000).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

        // Five loader threads; only one size per image is kept in memory; the disc cache is capped
        // at 5 * 1024 * 1024 = 5,242,880 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(5).defaultDisplayImageOptions(options).denyCacheImageMultipleSizesInMemory().discCacheSize(5 * 1024 * 1024).build();
        // ImageLoader is a process-wide singleton, so initialization is skipped if it has already
        // been done.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(config);
    }

    /**
     * Synchronized so that two first calls with the same name cannot each create and store a
     * separate tracker.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics ga=GoogleAnalytics.getInstance(this);

            // Whichever name is passed, a new tracker is built from the app_tracker configuration
            // and cached under that name.
            Tracker t = (trackerId == TrackerName.APP_TRACKER) ? ga.newTracker(R.xml.app_tracker)
                    : (trackerId == TrackerName.GLOBAL_TRACKER) ? ga.newTracker(R.xml.app_tracker)
                    : ga.newTracker(R.xml.app_tracker);

            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }
}
