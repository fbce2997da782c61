/*
 * Shows a history screen with a two-page pager, where page 0 is video and page 1 is audio, plus
 * two image buttons that stay in step with the shown page and a banner ad. onCreate inflates the
 * layout, registers the activity in AppConstants.ACTIVITIES and records analytics. It then wires
 * the views through intViews and, when a banner container exists, builds and loads the ad, which
 * onAdLoaded later displays. Swipes and button taps both end in setVideoSelected or
 * setAudioSelected, which swap the button backgrounds and move the pager. onResume sets the
 * toolbar title and stores click_position 3.
 */
package com.telvovan.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privito.sdk.Privito;
import com.privito.sdk.banner.StandardAd;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.ResponseStatus;
import com.telvovan.ui.R;
import com.telvovan.ui.adapter.HistoryPageAdapter;
import com.telvovan.ui.adapter.NavDrawerListAdapter;
import com.telvovan.ui.utils.AppConstants;
import com.telvovan.ui.utils.Preferences;

public class HistoryActivity extends BaseActivity implements  AdEventCallback {

    public HistoryActivity() {
    }

    /**
     * Just this activity, passed wherever a Context or the activity itself is expected.
     */
    private HistoryActivity ctx = this;


    public CustomDialogActivity dialog;

    public NavDrawerListAdapter navDrawerAdapter;

    private Preferences preference;

    private TextView txtFav;
    LinearLayout lytSearch;
    LinearLayout lyt;
    ImageView btAudio;
    ImageView btVideo;
    ViewPager audioVideoPager;
    private HistoryPageAdapter adapter;
    private TextView tittle;

    BannerSize size = BannerSize.BANNER_SIZE_320x50;
    private RelativeLayout bannerView;
    private StandardAd standardAd;
    String fromDrawer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        dialog = new CustomDialogActivity();
        AppConstants.ACTIVITIES.add(ctx);
        googleTracker("History ");
        firebaseAnalytics(this,"History ");
        preference = Preferences.getInstance(ctx);
        setOnClickListner();
        intViews();

        // isInternetPresent comes from BaseActivity; when false only a dialog is shown, and the
        // pager and ad setup below still run.
        if (!isInternetPresent) {
            dialog.NoInternetConnection(ctx);
        }


        // getBannerView returns null when the layout lacks banner_view_standard, and the ad is
        // then never created; onAdLoaded checks bannerView again for the same reason.
        bannerView = getBannerView();
        if (bannerView != null) {
            String adUnitId = getResources().getString(R.string.Home_screen_banner_adUnit);
            // The activity passes itself as the AdEventCallback, so the SDK reports back through
            // onAdLoaded and the callbacks at the end of the class.
            standardAd = new StandardAd(this, bannerView, adUnitId, getBannerSize(), this);
            standardAd.loadAd();

        }
    }

    @Nullable
    protected RelativeLayout getBannerView() {
        return findViewById(R.id.banner_view_standard);
    }

    @NonNull
    protected BannerSize getBannerSize() {

        // Both ranges exclude their bounds. A 6.0 inch screen gets 320x50 and a 9.0 inch screen
        // gets 728x90. Exactly 8.0 inches matches neither branch, so size keeps its earlier value
        // (320x50 at first).
        double scren_inch=getScreenInch();
        if(scren_inch>4 && scren_inch<8){
            size= BannerSize.BANNER_SIZE_320x50;
        }
        if(scren_inch>8 && scren_inch<10){
            size= BannerSize.BANNER_SIZE_728x90;
        }

        return size;
    }

    /**
     * Must run after setContentView because every lookup reads the inflated layout; the starting
     * backgrounds mark video as selected, matching page 0, which the pager shows first.
     */
    private void intViews() {

        audioVideoPager = findViewById(R.id.audioVideoPager);
        btAudio = findViewById(R.id.btAudios);
        btVideo = findViewById(R.id.btVideos);
        txtFav=findViewById(R.id.favouriteText);
        btAudio.setBackgroundResource(R.drawable.audio_button);
        btVideo.setBackgroundResource(R.mipmap.video_btn_sel);

        lytSearch = findViewById(R.id.search_text_layout);
        lyt = findViewById(R.id.search_layout);
        tittle = findViewById(R.id.tittle);

        txtFav.setText(getResources().getText(R.string.HistoryText));

        adapter = new HistoryPageAdapter(getSupportFragmentManager());

        audioVideoPager = findViewById(R.id.audioVideoPager);

        audioVideoPager.setAdapter(adapter);
        // A limit of 1 keeps the neighbouring page alive; with two pages, both fragments stay
        // created.
        audioVideoPager.setOffscreenPageLimit(1);
        audioVideoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Index 0 maps to video and any other index to audio, the same mapping the two
                // buttons use.
                if (position ==0){
                    setVideoSelected();
                }
                else
                {
                    setAudioSelected();
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btAudio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moving the pager also fires onPageSelected, which calls setAudioSelected too, so
                // the audio button ends up selected whichever call runs last.
                audioVideoPager.setCurrentItem(1);
                setAudioSelected();
            }
        });

        btVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                audioVideoPager.setCurrentItem(0);
                setVideoSelected();
            }
        });

    }

    /**
     * Video gets the selected image and audio the plain drawable; setCurrentItem with the page
     * already shown leaves the pager where it is.
     */
    protected void setVideoSelected() {
        btAudio.setBackgroundResource(R.drawable.audio_button);
        btVideo.setBackgroundResource(R.mipmap.video_btn_sel);
        audioVideoPager.setCurrentItem(0);
    }

    protected void setAudioSelected() {
        btAudio.setBackgroundResource(R.mipmap.audio_btn_sel);
        btVideo.setBackgroundResource(R.drawable.vedio_button);
        audioVideoPager.setCurrentItem(1);
    }


    private void setOnClickListner() {



        }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with Privito.onActivityPaused in onPause, so the ad SDK sees each resume and
        // pause of this screen.
        Privito.onActivityResumed(this);
        setDrawerAndToolbar("");
        // The title is written after setDrawerAndToolbar("") so that "History" is the text left
        // showing; click_position is a shared static that is set to 3 on each resume.
        tittle.setVisibility(View.VISIBLE);
        tittle.setText("History");
        AppConstants.click_position = 3;

    }

    @Override
    protected void onPause() {
        super.onPause();
        Privito.onActivityPaused(this);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onAdLoaded() {
        // standardAd is only created when bannerView is non-null, so this check also keeps showAd
        // from running on a null ad.
        if (bannerView != null) {
            bannerView.setVisibility(View.VISIBLE);
            standardAd.showAd();
        }
    }

    /**
     * A failed load leaves the container as it was; the ad is not retried.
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
