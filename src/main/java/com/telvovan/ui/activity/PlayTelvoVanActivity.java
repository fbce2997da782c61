/*
 * Shows a featured "of the day" video or audio item above a two-page pager, where page 0 is video
 * and page 1 is audio. Each page change restyles the toggle buttons, updates audioSelected and
 * starts the matching RestClient fetch. A successful fetch stores the item in videoOfTheDay or
 * audioOfTheDay and fills the header views. Tapping the header reads that stored item and opens
 * the matching player activity. A search bar can swap the pager container for an
 * AudioVideoFragment, and an interstitial ad is scheduled two minutes after each resume and
 * cancelled on pause.
 */
package com.telvovan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.privito.sdk.Privito;
import com.privito.sdk.banner.InterstitialAd;
import com.telvovan.ui.R;
import com.telvovan.ui.adapter.TelvoVanPageAdapter;
import com.telvovan.ui.fragment.AudioVideoFragment;
import com.telvovan.ui.model.RestClient;
import com.telvovan.ui.pojo.AudioDetailMODPojo;
import com.telvovan.ui.pojo.AudioMODPojo;
import com.telvovan.ui.pojo.BasePojo;
import com.telvovan.ui.pojo.VideoDetailMODPojo;
import com.telvovan.ui.pojo.VideoMODPojo;
import com.telvovan.ui.utils.AppConstants;
import com.telvovan.ui.utils.ConnectionDetector;
import com.telvovan.ui.utils.Preferences;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlayTelvoVanActivity extends BaseActivity {
	/////////////////////////VARIABLE DECLARATION/////////////////////////
	private ImageView btVideos, btAudios, playbtn, iViewSearch, iViewCross, image_mod;
	private LinearLayout ll_topLayout, lytSearch, lytbutton, mainLyt, modLyt;
	private ViewPager viewPager;
	/**
	 * Written only through setaudioSelected: true after the audio page or button is chosen, false
	 * for video.
	 */
	private boolean audioSelected = false;
	private TelvoVanPageAdapter adapter;
	/**
	 * Filled only by a successful audio fetch; read by setMurgaOfTheDayAudio and by the header
	 * click when page 1 is showing.
	 */
	private AudioDetailMODPojo audioOfTheDay;
	/**
	 * Filled only by a successful video fetch; read by setMurgaOfTheDayVideo and by the header
	 * click when page 0 is showing.
	 */
	private VideoDetailMODPojo videoOfTheDay;
	private ConnectionDetector cd;
	/**
	 * Assigned once in initialization and never refreshed, so if the device is offline at
	 * creation, every later fetch in this screen is skipped.
	 */
	private Boolean isInternetPresent = false;
	private RatingBar ratingbar;
	private Preferences preferences;
	public CustomDialogActivity dialog;
	public EditText edtSearch;
	Fragment fragment = null;
	String FRAGMENT_TAG = "";
	private TextView tittle, tv_title, tv_date, tv_views;

	private PlayTelvoVanActivity ctx=this;
	@Nullable
	private InterstitialAd interstitialAd;
	Handler fullScreenHandler;
	Runnable runner;


	@Nullable
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_container);

		//////////////////////////////OBJECT CREATION////////////////////////////////////////////
		preferences = Preferences.getInstance(this);
		dialog = new CustomDialogActivity();
		AppConstants.ACTIVITIES.add(PlayTelvoVanActivity.this);
		/////////////////////////TRACKERS//////////////////////////
		googleTracker("Play Mirchi Murga");
		firebaseAnalytics(ctx, "Play Mirchi Murga");

		// initialization must run first: the listener setup needs the looked-up views, and the
		// video fetch that follows reads isInternetPresent, which initialization sets.
		initialization();
		setOnClickListner();
/////////////////////////////API CALL////////////////////////////////
		setVideoApi();


		fullScreenHandler=new Handler();
		System.out.println("startstartstartsatrt");
		// Each run builds a new InterstitialAd from the placement string, so every expired delay
		// loads and shows a fresh ad; any failure is only printed.
		runner = new Runnable() {
			public void run() {
				try {
					String placementId = getResources().getString(R.string.PMM_screen_interstitial_adUnit);
					interstitialAd = new InterstitialAd(ctx,placementId);
					interstitialAd.loadAndShow();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Shown after the first fetch was already skipped for the same offline reason.
		if (!isInternetPresent) {
			dialog.NoInternetConnection(ctx);

		}




	}

	/////////////////////////////////////////INITIALIZE VARIABLES//////////////////////////////////
	private void initialization() {
		btVideos = findViewById(R.id.btVideos);
		btAudios = findViewById(R.id.btAudios);
		playbtn = findViewById(R.id.playbtn);
		iViewSearch = findViewById(R.id.search_clear);
		iViewCross = findViewById(R.id.search_cross);
		lytSearch = findViewById(R.id.search_text_layout);
		lytbutton = findViewById(R.id.search_button_layout);
		mainLyt = findViewById(R.id.frame_container);
		edtSearch = findViewById(R.id.search_bar);
		tittle = findViewById(R.id.tittle);
		tv_title = findViewById(R.id.txt_vedioheading);
		tv_date = findViewById(R.id.dateAndTime);
		tv_views = findViewById(R.id.noOfViews);
		image_mod = findViewById(R.id.imgMurgaOfTheDay);
		ratingbar = findViewById(R.id.audioVideoRating);

		// The initial button styling matches the pager's starting page 0 (video); setVideoSelected
		// applies the same pair later.
		btAudios.setBackgroundResource(R.drawable.audio_button);
		btVideos.setBackgroundResource(R.mipmap.video_btn_sel);
		ll_topLayout = findViewById(R.id.topLayout);
		cd = new ConnectionDetector(ctx);
		isInternetPresent = cd.isConnectingToInternet();

		adapter=new TelvoVanPageAdapter(getSupportFragmentManager());
		viewPager = findViewById(R.id.audioVideoPager);
		viewPager.setAdapter(adapter);
		// Keeps one neighbouring page alive; with only two pages, both fragments stay created.
		viewPager.setOffscreenPageLimit(1);
		tittle.setText("Play Mirchi Murga");
		iViewSearch.setVisibility(View.VISIBLE);

	}

	public void adFullScreen(){
		try{
			// 120*1000 = 120000 ms, two minutes. The post is made on every onResume and removed in
			// onPause, so the ad fires only after two uninterrupted minutes in the foreground.
			fullScreenHandler.postDelayed(runner, 120*1000);
		}
		catch (Exception e){

			e.getStackTrace();
		}

	}
	//////////////////////////////////SWITCH BETWEEN AUDIO AND VIDEO/////////////////////////////////
	private void setOnClickListner() {
		viewPager.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				// Page index decides the media type everywhere in this class: 0 means video, any
				// other index means audio.
				if (position == 0) {
					setVideoSelected();
					setaudioSelected(false);
					setVideoApi();
				} else {
					setAudioSelected();
					setaudioSelected(true);
					setAudioApi();

				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
//....................................SELECTING AUDIO.............................................//
		btAudios.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the page actually changes, setCurrentItem also triggers onPageSelected,
				// which applies the same styling and starts the audio fetch. The next two calls
				// repeat that styling directly.
				viewPager.setCurrentItem(1);
				setaudioSelected(true);
				setAudioSelected();
			}
		});
//...........................................SELECTING VIDEO.........................................//
		btVideos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
				setaudioSelected(false);
				setVideoSelected();
			}
		});

	//........................................SELECTING MURGA OF THE DAY...............................................//
		ll_topLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					//...........................SELECTING VIDEO................................//
					if (viewPager.getCurrentItem() == 0) {
						// Logged-in users also report the view through setapi before the player
						// starts; the launch does not wait for that call.
						if (preferences.getBoolean("User_logined")) {
							String user_id = preferences.getString("user_id");
							setapi(videoOfTheDay.getId(), user_id);
						}
						Intent videoActivity = new Intent(ctx,VideoPlayerActivity.class);
						videoActivity.putExtra("video_tittle", videoOfTheDay.getTitle());
						videoActivity.putExtra("video_desctiption",
								videoOfTheDay.getDescription());
						videoActivity.putExtra("video_Rating",
								videoOfTheDay.getRating_valye());
						videoActivity.putExtra("video_IsFavourite",
								videoOfTheDay.getIsfavorite());
						videoActivity.putExtra("video_embed_id",
								videoOfTheDay.getVideo_embed_id());
						videoActivity.putExtra("video_viewcount",
								videoOfTheDay.getViewCount());
						videoActivity.putExtra("video_id", videoOfTheDay.getId());
						videoActivity.putExtra("video_url", videoOfTheDay.getUrl());
						videoActivity.putExtra("from", "rj_video");
						// The "mod" extra marks the launch as coming from this featured-item
						// header rather than from a list.
						videoActivity.putExtra("mod", "yes");

						startActivity(videoActivity);
					} else {
						//............................SELECTING AUDIO.................................//
						if (preferences.getBoolean("User_logined")) {
							String user_id = preferences.getString("user_id");
							setapi(audioOfTheDay.getId(), user_id);

						}
						Intent audioActivity = new Intent(ctx,
								AudioPlayActivity.class);
						audioActivity.putExtra("url",
								audioOfTheDay.getAudiofile());
						audioActivity.putExtra("audio_image", audioOfTheDay.getImagefile());
						audioActivity.putExtra("audio_tittle",
								audioOfTheDay.getTitle());
						audioActivity.putExtra("audio_desctiption",
								audioOfTheDay.getDescription());
						audioActivity.putExtra("audio_Rating",
								audioOfTheDay.getRating_value());
						audioActivity.putExtra("audio_IsFavourite",
								audioOfTheDay.getIsfavorite());
						audioActivity.putExtra("audio_viewcount",
								audioOfTheDay.getViews());
						audioActivity.putExtra("audio_id", audioOfTheDay.getId());
						audioActivity.putExtra("from", "rj_audio");
						audioActivity.putExtra("mod", "yes");

						startActivity(audioActivity);
					}

				} catch (Exception e) {
					System.out
							.println("Exception in Data_Container" + e);
				}

			}
		});
//.................................SHOWING SEARCH BAR.............................................//
		iViewSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iViewSearch.setVisibility(View.GONE);
				lytSearch.setVisibility(View.GONE);
				lytbutton.setVisibility(View.VISIBLE);
				// The Done action is what the editor listener below checks before starting a
				// search.
				edtSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
				edtSearch.requestFocus();
				edtSearch.setFocusableInTouchMode(true);
				showSoftKeyboard();
			}
		});
		//........................CANCELING SEARCH BAR...............................................//
		iViewCross.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iViewSearch.setVisibility(View.VISIBLE);
				mainLyt.setVisibility(View.VISIBLE);
				lytSearch.setVisibility(View.VISIBLE);
				lytbutton.setVisibility(View.GONE);
				edtSearch.setText("");
				// Clears the stored query so an earlier search text does not remain in preferences
				// after the bar is closed.
				preferences.setString(AppConstants.SEARCH_TEXT,null);
				hideSoftKeyboard();
			}
		});

		edtSearch.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Any touch on the search field closes the drawers; returning false lets the
				// EditText still handle the touch and take focus.
				mDrawerLayout.closeDrawers();
				return false;
			}
		});

		edtSearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Empty text shows a toast and returns false. Non-empty text with an action other
				// than Done also falls through to return false.
				if (edtSearch.getText().toString().length() > 0) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						hideSoftKeyboard();
						// The query goes into preferences under SEARCH_TEXT; the Bundle given to
						// the fragment is left empty.
						preferences.setString(AppConstants.SEARCH_TEXT,edtSearch.getText().toString());
						// Hides the pager container while results are shown in frame_container1.
						// The cross button makes it visible again.
						mainLyt.setVisibility(View.GONE);
						fragment = new AudioVideoFragment();
						Bundle data = new Bundle();
						fragment.setArguments(data);
						{
							getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.frame_container1,
											fragment,
											FRAGMENT_TAG)
									.commit();

						}
						return true;

					}
				} else {
					Toast.makeText(PlayTelvoVanActivity.this,"Please Enter some text to search",Toast.LENGTH_LONG).show();
				}
				return false;
			}
		});

	}
	protected void setAudioSelected() {
		btAudios.setBackgroundResource(R.mipmap.audio_btn_sel);
		btVideos.setBackgroundResource(R.drawable.vedio_button);
		// The play overlay appears only for video. INVISIBLE keeps its layout space, so the header
		// does not shift when switching.
		playbtn.setVisibility(View.INVISIBLE);

	}

	protected void setVideoSelected() {
		btAudios.setBackgroundResource(R.drawable.audio_button);
		btVideos.setBackgroundResource(R.mipmap.video_btn_sel);
		playbtn.setVisibility(View.VISIBLE);

	}


	public void setaudioSelected(boolean audioSelected) {
		this.audioSelected = audioSelected;
	}

	private void setAudioApi() {


		if (isInternetPresent) {
			RestClient.get().getAudioMod(new Callback<AudioMODPojo>() {

				@Override
				public void success(AudioMODPojo pojo, Response arg1) {

					try {
						// Status is a string compared case-insensitively to "true". A null
						// response or status throws a NullPointerException, which is caught and
						// printed.
						if (pojo.getStatus().equalsIgnoreCase("true")) {
							audioOfTheDay = pojo.getObject();
								setMurgaOfTheDayAudio();
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}

				// Failures are ignored, so the header keeps whatever the previous fetch displayed.
				@Override
				public void failure(RetrofitError arg0) {

				}
			});

		}
	}

	private void setVideoApi() {
		if (isInternetPresent) {
			RestClient.get().getVideoMod(new Callback<VideoMODPojo>() {
				@Override
				public void success(VideoMODPojo pojo, Response arg1) {

					try {
						if (pojo.getStatus().equalsIgnoreCase("true")) {
							videoOfTheDay = pojo.getObject();

								setMurgaOfTheDayVideo();


						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void failure(RetrofitError arg0) {

				}
			});

		}

	}

	public void setMurgaOfTheDayAudio() {
		// A null id puts the header into its empty state: blank texts, hidden rating bar and "--
		// views".
		if(audioOfTheDay.getId() != null){
			tv_title.setText(audioOfTheDay.getTitle());
			String timeString = getDateDiffString(audioOfTheDay.getCreated_date());
			tv_date.setText(timeString);
			ratingbar.setVisibility(View.VISIBLE);
			// Only image paths ending in .jpg, in any letter case (for example "A.JPG"), are
			// loaded. Every other value falls back to the audio_url string resource.
			if (audioOfTheDay.getImagefile().toLowerCase().endsWith(".jpg")) {
				Picasso.with(PlayTelvoVanActivity.this)
						.load(audioOfTheDay.getImagefile())
						.into(image_mod);
			} else {
				Picasso.with(PlayTelvoVanActivity.this)
						.load(getResources().getString(R.string.audio_url))
						.into(image_mod);
			}
			// The rating is a numeric string such as "3.5"; an empty or other value shows no stars.
			try {
				ratingbar.setRating(Float.parseFloat(audioOfTheDay.getRating_value()));
			} catch (NumberFormatException e) {
				ratingbar.setRating(0.0f);
			}
			tv_views.setText(audioOfTheDay.getViews()+" views");
		}else{

			tv_title.setText("");
			tv_date.setText("");
			ratingbar.setVisibility(View.GONE);
			ratingbar.setRating(0.0f);
			tv_views.setText("-- views");
		}


	}

	public void setMurgaOfTheDayVideo() {
		// Same empty-state rule as the audio version, except the thumbnail is loaded without any
		// extension check.
		if(videoOfTheDay.getId() != null){
			tv_title.setText(videoOfTheDay.getTitle());
			String timeString = getDateDiffString(videoOfTheDay.getCreated_date());
			tv_date.setText(timeString);
			Picasso.with(PlayTelvoVanActivity.this)
					.load(videoOfTheDay.getThumbnail())
					.into(image_mod);
			ratingbar.setVisibility(View.VISIBLE);
			try {
				// For example, "4" parses to 4.0 stars; an unparsable string shows 0 stars.
				ratingbar.setRating(Float.parseFloat(videoOfTheDay.getRating_valye()));
			} catch (NumberFormatException e) {
				ratingbar.setRating(0.0f);
			}
			tv_views.setText(videoOfTheDay.getViewCount()+" views");
		}else{
			tv_title.setText("");
			tv_date.setText("");
			ratingbar.setVisibility(View.GONE);
			ratingbar.setRating(0.0f);
			tv_views.setText("-- views");
		}

	}

	private void setapi(String id, String user_id) {
		try {
			String session = preferences.getString("session");
			// The type comes from the page showing at call time, which matches the branch the
			// header click just took for the same page.
			String type = viewPager.getCurrentItem() == 0 ? "video" : "audio";

			// The outcome is only printed; nothing on screen depends on it.
			RestClient.get().WatchSaved(id, user_id, session, type,
					new Callback<BasePojo>() {
						@Override
						public void failure(RetrofitError error) {
							System.out.println("fail");

						}

						@Override
						public void success(BasePojo pojo, Response arg1) {
							System.out.println("sucesss");
						}
					});
		} catch (Exception e) {
			System.out.println(e);
		}

	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			AppConstants.click_position = 1;
			setDrawerAndToolbar("");
			// Privito is told about resume before the existing ad, and then the two-minute timer
			// is started again.
			Privito.onActivityResumed(this);
			if (interstitialAd != null) {
				interstitialAd.onActivityResumed();
			}
			adFullScreen();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onPause() {
		try {
			super.onPause();
			Privito.onActivityPaused(this);
			// Cancels a pending ad run, so leaving the screen before two minutes pass means no ad
			// is shown. The next resume starts a new full delay.
			fullScreenHandler.removeCallbacks(runner);
			if (interstitialAd != null) {
				interstitialAd.onActivityPaused();
			}
		}
		catch (Exception e)	{

			e.getStackTrace();
		}
	}
	@Override protected void onDestroy() {
		try {
			super.onDestroy();
			if (interstitialAd != null) {
				// Forwards destruction only when an ad was created, matching the null checks in
				// onResume and onPause.
				interstitialAd.onActivityDestroyed();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
