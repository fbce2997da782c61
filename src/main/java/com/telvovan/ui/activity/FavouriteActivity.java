/*
 * Shows the user's favourite videos and audio tracks on a ViewPager, with page 0 for video and
 * page 1 for audio, and two image buttons that switch pages and swap their selected artwork. On
 * each resume it passes the stored user id to both page fragments through setapi. A banner ad is
 * requested in onCreate and shown once the ad SDK reports it loaded. Star clicks routed to onClick
 * call the favourite endpoint for the tagged item, and a true status removes that row from the
 * matching public list and rebuilds that list's adapter.
 */
package com.telvovan.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privito.sdk.Privito;
import com.privito.sdk.banner.StandardAd;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.ResponseStatus;
import com.telvovan.ui.R;
import com.telvovan.ui.adapter.FavouriteAudioListAdapter;
import com.telvovan.ui.adapter.FavouritePageAdapter;
import com.telvovan.ui.adapter.FavouriteVideoListAdapter;
import com.telvovan.ui.fragment.FavouriteAudioListFragment;
import com.telvovan.ui.fragment.FavouriteVideoListFragment;
import com.telvovan.ui.model.RestClient;
import com.telvovan.ui.pojo.BasePojo;
import com.telvovan.ui.pojo.FavouriteAudioDetailInfoPojo;
import com.telvovan.ui.pojo.FavouriteVideoDetailInfoPojo;
import com.telvovan.ui.utils.AppConstants;
import com.telvovan.ui.utils.TelvoVanDialogs;
import com.telvovan.ui.utils.Preferences;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FavouriteActivity extends BaseActivity implements View.OnClickListener , AdEventCallback {
	/**
	 * Null when the layout has no banner container; loading and showing the ad are then both
	 * skipped.
	 */
	private RelativeLayout bannerView;
	private StandardAd standardAd;
	BannerSize size = BannerSize.BANNER_SIZE_320x50;
	private int frag_pos = 0;
	private Preferences preference;
	ImageView btAudio,btVideo;
	private TextView tittle;
	private FavouritePageAdapter adapter;
	public FavouriteVideoListAdapter mAdapter;
	public FavouriteAudioListAdapter mAudioAdapter;

	ViewPager audioVideoPager ;
	/**
	 * The remove handlers index into these lists by row position and set adapters on these
	 * ListViews, so they must hold the rows on screen before a star is clicked.
	 */
	public ListView  videoList, audioList ;
	public ArrayList<FavouriteVideoDetailInfoPojo> favVideoInfo;
	public ArrayList<FavouriteAudioDetailInfoPojo> favAudioInfo;
	private TextView txtFav;
	public CustomDialogActivity dialog;
	private FavouriteActivity ctx = this;
	/**
	 * Page last selected in the pager: 0 for video, any other value for audio.
	 */
	private int fragment_pos = 0;
	Boolean isInternetPresent = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourite);
		// Plain instance used only for its dialog methods, each of which is given this Activity as
		// its window host.
		dialog = new CustomDialogActivity();
		AppConstants.ACTIVITIES.add(ctx);
		googleTracker("Favorites");
		firebaseAnalytics(this, "Favorites");
		
		// Preferences must be loaded before intViews, which reads the User_logined flag to pick
		// the caption text.
		preference = Preferences.getInstance(ctx);
		isInternetPresent = cd.isConnectingToInternet();
			setOnClickListner();
		intViews();
		// Being offline only adds the notice dialog; the pager and the banner are still set up
		// below.
		if(!isInternetPresent){
			dialog.NoInternetConnection(ctx);
		}

		bannerView = getBannerView();

		if (bannerView != null) {
			bannerView.setVisibility(View.VISIBLE);
			// Load results come back through the AdEventCallback methods at the end of this class.
			String placementId = getResources().getString(R.string.Home_screen_banner_adUnit);
			standardAd = new StandardAd(this, bannerView, placementId, getBannerSize(), this);
			standardAd.loadAd();
		}

	}

	@Nullable
	protected RelativeLayout getBannerView() {
		return findViewById(R.id.banner_view_standard);
	}

	@NonNull
	protected BannerSize getBannerSize() {
		// Limits are exclusive: exactly 4, exactly 8 or 10 inches and above match neither branch,
		// and the previously assigned size (320x50 at first) is returned unchanged.
		final double inch = getScreenInch();
		if(inch>4 && inch<8){
			size = BannerSize.BANNER_SIZE_320x50;
		}else if(inch > 8 && inch<10){
			size = BannerSize.BANNER_SIZE_728x90;
		}
		return size;
	}

	private void setOnClickListner() {
	}

	/**
	 * Finds the views, starts with the video button highlighted, picks the favourites caption from
	 * the login flag and attaches FavouritePageAdapter to the pager.
	 */
	private void intViews() {
		audioVideoPager = findViewById(R.id.audioVideoPager);
		btAudio = findViewById(R.id.btAudios);
		btVideo = findViewById(R.id.btVideos);
		txtFav = findViewById(R.id.favouriteText);

		btAudio.setBackgroundResource(R.drawable.audio_button);
		btVideo.setBackgroundResource(R.mipmap.video_btn_sel);
		tittle  = findViewById(R.id.tittle);
		if(preference.getBoolean("User_logined")){
			txtFav.setText(getResources().getText(R.string.favouriteText));
		}else{
			txtFav.setText(getResources().getText(R.string.NonfavouriteText));
		}
		adapter = new FavouritePageAdapter(getSupportFragmentManager());
		audioVideoPager = findViewById(R.id.audioVideoPager);
		audioVideoPager.setAdapter(adapter);
		// Keeps one page on each side of the current one, so with the two pages used here both
		// fragments stay alive while the user switches between them.
		audioVideoPager.setOffscreenPageLimit(1);
		audioVideoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				fragment_pos = pos;
				if(pos==0){
					setVideoSelected();
				}else{
					setAudioSelected();
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// frag_pos records the page index last reported while scrolling.
				frag_pos = position;
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		btAudio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
					// The page change also reaches onPageSelected, which calls setAudioSelected
					// again; the direct call updates the artwork even when the pager is already on
					// page 1 and no change is reported.
					audioVideoPager.setCurrentItem(1);
					setAudioSelected();

			}
		});
		btVideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
					audioVideoPager.setCurrentItem(0);
					setVideoSelected();

			}
		});

	}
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

	@Override
	protected void onPause() {
		super.onPause();
		Privito.onActivityPaused(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		Privito.onActivityResumed(this);
		AppConstants.click_position=2;
		tittle.setVisibility(View.VISIBLE);
		setDrawerAndToolbar("");
		if(preference.getBoolean("User_logined")){
			tittle.setText("My Favorites");
		}else{
			tittle.setText("Favorites");
		}
		// The audio fragment is looked up only when fragment 0 exists, so when the video page has
		// not been created yet neither page gets setapi on this resume.
		final FavouriteVideoListFragment videoFragment = (FavouriteVideoListFragment) adapter.getFragment(0);
		if(videoFragment!=null){
			String userID = preference.getString("user_id");
			System.out.println("userId:"+userID);
			videoFragment.setapi(userID);
			final FavouriteAudioListFragment audioFragment = (FavouriteAudioListFragment) adapter.getFragment(1);
			if(audioFragment != null){
				System.out.println("userId:"+userID);
				audioFragment.setapi(userID);
			}

		
		}
	}
	
	/**
	 * Sends the video id with the stored session and user id to favoriteVideo; nothing is sent
	 * when offline. A status of "true", compared ignoring case, removes row pos and sets a new
	 * adapter on videoList: with 3 rows and pos 1, the old row 2 becomes row 1 and 2 rows remain.
	 */
	private void setFavouriteVideo(String videoId,final int pos) {
		try{
			isInternetPresent = cd.isConnectingToInternet();
			if(isInternetPresent){
				final ProgressDialog progressDialog = TelvoVanDialogs.showLoading(ctx);
				progressDialog.setCanceledOnTouchOutside(false);
				final String userID = preference.getString("user_id");
				final String appSessionText = preference.getString("session");
				RestClient.get().favoriteVideo(videoId,appSessionText, userID, new retrofit.Callback<BasePojo>() {
					
					@Override
					public void success(BasePojo pojo, Response response) {
						try {
							if (pojo.getStatus().equalsIgnoreCase("true")) {
								favVideoInfo.remove(pos);
								mAdapter = new FavouriteVideoListAdapter(ctx, favVideoInfo);
								videoList.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();
								// An empty list shows the placeholder text on the video page
								// (page 0), whichever page is shown when the reply arrives.
								if(favVideoInfo.size()==0){
									final FavouriteVideoListFragment videoFragment = (FavouriteVideoListFragment) adapter.getFragment(0);
									if(videoFragment!=null){
										videoFragment.setTextViewText("No data found, please make any video item favourite");
									}
								}
								Toast.makeText(ctx, pojo.getMessage(), Toast.LENGTH_LONG).show();
								progressDialog.dismiss();
							}else{
								// Any other status keeps the list as it is and only shows the
								// server message.
								Toast.makeText(ctx, pojo.getMessage(), Toast.LENGTH_LONG).show();
								progressDialog.dismiss();
							}
						} catch (NullPointerException e) {

						}
					}
					
					@Override
					public void failure(RetrofitError err) {
						// On a network failure only the spinner closes; no message is shown and
						// the row stays.
						progressDialog.dismiss();
					}
				});
			}

		}catch(Exception e){
			System.out.println(e);
		}
	}
	/**
	 * Audio counterpart of setFavouriteVideo: the same flow against favoriteAudio, favAudioInfo,
	 * audioList and page 1's empty-list text.
	 */
	private void setFavouriteAudio(String audioId, final int pos) {
		try{
			isInternetPresent = cd.isConnectingToInternet();
			if(isInternetPresent){
				final ProgressDialog progressDialog = TelvoVanDialogs.showLoading(ctx);
				progressDialog.setCanceledOnTouchOutside(false);
				final String userID = preference.getString("user_id");
				final String appSessionText = preference.getString("session");
				RestClient.get().favoriteAudio(audioId, appSessionText,userID, new retrofit.Callback<BasePojo>() {
				
					@Override
					public void success(BasePojo pojo, Response response) {
						try {
							if (pojo.getStatus().equalsIgnoreCase("true")) {
								favAudioInfo.remove(pos);
								mAudioAdapter = new FavouriteAudioListAdapter(ctx, favAudioInfo);
								audioList.setAdapter(mAudioAdapter);
								mAudioAdapter.notifyDataSetChanged();
								if(favAudioInfo.size()==0){
									final FavouriteAudioListFragment audioFragment = (FavouriteAudioListFragment) adapter.getFragment(1);
									if(audioFragment!=null){
										audioFragment.setTextViewText("No data found, please make any audio item favourite");
									}
								}
								Toast.makeText(ctx, pojo.getMessage(), Toast.LENGTH_LONG).show();
								progressDialog.dismiss();
							}else{
								Toast.makeText(ctx, pojo.getMessage(), Toast.LENGTH_LONG).show();
								progressDialog.dismiss();
							}
						} catch (NullPointerException e) {

						}
					}
					
					@Override
					public void failure(RetrofitError err) {
						progressDialog.dismiss();
					}
				});
			}

		}catch(Exception e){
			System.out.println(e);
		}
	}

	@Override
	public void onClick(View v) {
		// Only views with id fav_stars are handled. The R.string.from tag chooses the path,
		// "video" for video and any other value for audio; the R.string.data tag is the item id,
		// turned into a string by concatenation; and the R.string.pos tag must be an Integer row
		// index, since it is cast directly.
		switch (v.getId()) {
		
		case R.id.fav_stars:
			if(v.getTag(R.string.from).equals("video")){
				setFavouriteVideo(v.getTag(R.string.data)+"", (Integer) v.getTag(R.string.pos));
			}else{
				setFavouriteAudio(v.getTag(R.string.data)+"",(Integer) v.getTag(R.string.pos));
			}
			break;
			default:
				// no-op
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAdLoaded() {
		// Called by the ad SDK when the banner request succeeds; the container is made visible
		// again and the loaded ad is shown.
		if (bannerView != null) {
			bannerView.setVisibility(View.VISIBLE);
			standardAd.showAd();
		}
	}

	/**
	 * The remaining ad events are not acted on.
	 */
	@Override
	public void onAdFailed(ResponseStatus responseStatus) {

	}

	@Override
	public void onAdOpened() {

	}

	@Override
	public void onAdClosed() {

	}

	@Override
	public void onAdClicked() {

	}

	@Override
	public void onAdCompleted() {

	}
}
