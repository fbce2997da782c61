/*
 * Plays one streamed audio item described by the launching Intent's extras, together with its
 * rating, favourite, comment and sharing features. onCreate reads the extras in init and wires the
 * buttons. It then starts background requests for the comment count, the favourite state, the
 * user's own rating and a shortened share link. Playback is lazy: the first play tap builds a
 * MediaPlayer and prepares it asynchronously, and the prepared listener calls back into
 * onPlayPauseMusic, which treats the play button's "Play"/"Pause" tag as the player state. A 100
 * ms Handler loop mirrors the position onto the seek bar. Rating and favouriting tried while
 * logged out leave a flag in Preferences, which onResume replays once a user_id exists.
 */
package com.telvovan.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privito.sdk.Privito;
import com.privito.sdk.banner.InterstitialAd;
import com.privito.sdk.banner.StreamAdAdapter;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telvovan.ui.R;
import com.telvovan.ui.adapter.AudioCommentAdapter;
import com.telvovan.ui.feeds.CommentFeedCard;
import com.telvovan.ui.model.RestClient;
import com.telvovan.ui.pojo.AudioCommentDetailPojo;
import com.telvovan.ui.pojo.AudioCommentPojo;
import com.telvovan.ui.pojo.BasePojo;
import com.telvovan.ui.pojo.IsFavDetailPojo;
import com.telvovan.ui.pojo.RatingPojo;
import com.telvovan.ui.utils.AppConstants;
import com.telvovan.ui.utils.AudioUtils;
import com.telvovan.ui.utils.ConnectionDetector;
import com.telvovan.ui.utils.TelvoVanApplication;
import com.telvovan.ui.utils.TelvoVanDialogs;
import com.telvovan.ui.utils.Preferences;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Extends BaseActivity, from which it inherits the helpers it calls without defining them here,
 * such as setDrawerAndToolbar, googleTracker, firebaseAnalytics, getInstance, adapter and
 * clearApplicationData. The seek bar reports to this instance through the SeekBar listener methods
 * below, because init registers this as its change listener.
 */
public class AudioPlayActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnSeekCompleteListener, OnCompletionListener, OnPreparedListener,RatingBar.OnRatingBarChangeListener {
    ShareDialog shareDialog;
    CallbackManager callbackManager;
    /**
     * True from init until playback first actually starts. At that point onPlayPauseMusic reports
     * one view to the server and clears the flag, so replaying or resuming within this activity
     * instance does not count again.
     */
    boolean isViewUpadated = false;
    /**
     * End-of-track marker read by onPlayPauseMusic to choose between restarting at 0 and seeking
     * to the bar position. playMusic resets it to false for every new player.
     */
    boolean isComplete = false;
    /**
     * Set by onPause after it saves the paused position under AppConstants.DURATION. The next
     * start in onPlayPauseMusic uses that stored position once and then clears the flag.
     */
    boolean pause = false;
    public String url;
    /**
     * Stays null until newShortAsync parses an "id" from the shortening response. The Facebook
     * share falls back to url while it is null.
     */
    public String shorten_url;
    RatingBar audioFileRating;
    RatingBar appRatingBar;
    private ConnectionDetector cd;
    /**
     * Cached connectivity result. Most click handlers refresh it before use, but the stop button
     * and onViewCountUpdated read whatever value was last stored.
     */
    private Boolean isInternetPresent = false;
    ImageView img_like;
    public String from;
    public String audio_image;
    public String audio_tittle;
    public String audio_Rating;
    public String audio_desctiption;
    public String audio_IsFavourite;
    public String audio_viewcount;
    public String audio_id;

    @Nullable
    private InterstitialAd interstitialAd;
    private Handler myHandler = new Handler();
    /**
     * An empty string means "not logged in" throughout this class. Several methods reload it from
     * the "user_id" preference right before each request.
     */
    String userId = "";
    ImageView whatsapp, share, comment, drawer, favourite;
    TextView no_of_comments;
    public CustomDialogActivity dialog;
    /**
     * Alias for this, used as the Context inside listeners and callbacks, where a bare this would
     * refer to the anonymous class.
     */
    private AudioPlayActivity ctx = this;
    public ProgressBar cmtProgress;
    String fav;
    AudioCommentAdapter mAdapter;
    private Preferences preference;

    @Nullable
    private StreamAdAdapter adAdapter;

    private TextView txtViewEndTimeField;
    private TextView txtViewStartTimeField;
    private ImageView imgViewPlayPause;
    private ImageView imgViewStop;
    private SeekBar seekBar;
    TextView txtTitle;
    TextView txtDescription;
    TextView txt_noOfViews;
    TextView toolbarTitle;
    TextView tittle;
    private LinearLayout layout_endtime;
    private LinearLayout rating_layout;
    /**
     * Last comment list received from the server, kept in reversed server order. commentSection
     * shows this cached list directly when it is non-empty, skipping a fetch.
     */
    ArrayList<AudioCommentDetailPojo> audioCommentInfo;
    /**
     * Request code for the tweet composer launched with startActivityForResult. onActivityResult
     * does not branch on it and hands every result to the Facebook CallbackManager.
     */
    private static final int TWEET_COMPOSER_RESULT = 123;
    ImageView back;
    /**
     * Static, so the field belongs to the class rather than to one activity instance. playMusic
     * assigns it, onStop releases it and sets it to null, and a null value is how the play button
     * decides to build a new player.
     */
    private static MediaPlayer mPlayer;
    private Handler mHandler = new Handler();
    /**
     * The user's own rating as text from getMyRating, parsed into appRatingBar.
     */
    String myRating;
    /**
     * Last progress value passed to onProgressChanged, whether from a drag or from the update
     * loop.
     */
    int Progress = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_detail_layout);
        // Adds this instance to the shared AppConstants.ACTIVITIES list before any other setup.
        AppConstants.ACTIVITIES.add(ctx);
        googleTracker("Other RJs Audio Listing Page");
        firebaseAnalytics(AudioPlayActivity.this, "Other RJs Audio Listing Page");

        dialog = new CustomDialogActivity();
        preference = Preferences.getInstance(ctx);
        audioCommentInfo = new ArrayList<>();

        // The Facebook SDK is initialised before CallbackManager and ShareDialog are created,
        // because both belong to that SDK and are built on the next two lines.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        toolbarTitle = findViewById(R.id.tittle);
        toolbarTitle.setText("Audio Player");

        setDrawerAndToolbar("");
        // init must run first. It finds every view and reads the Intent extras (audio_id, url,
        // flags) that the following calls and click listeners depend on.
        init();
        setOnClickListner();
        getAudioComments();
        // setAudioFavourite also loads userId from preferences, which is why the logged-in check
        // below comes after it. With userId still at its initial empty value, getMyRating would
        // never be called.
        setAudioFavourite();
        if (!userId.equalsIgnoreCase("")){
            getMyRating();
        }
        // Creates and shows the interstitial last. Its lifecycle hooks are forwarded in onPause,
        // onResume and onDestroy.
        fullads();
    }

    private void init() {
        // Arms the one-time view report that onPlayPauseMusic sends on the first real start.
        isViewUpadated = true;
        imgViewPlayPause = findViewById(R.id.img_playpause);
        imgViewStop = findViewById(R.id.img_stop);
        seekBar = findViewById(R.id.seekBarView);
        seekBar.setOnSeekBarChangeListener(this);
        txtViewStartTimeField = findViewById(R.id.startTime);
        txtViewEndTimeField = findViewById(R.id.endTime);
        cmtProgress = findViewById(R.id.cmt_progres);
        txtTitle = findViewById(R.id.txtTitle);
        txtDescription = findViewById(R.id.txtDescription);
        audioFileRating = findViewById(R.id.audioFileRating);
        rating_layout = findViewById(R.id.rating_layout);
        no_of_comments = findViewById(R.id.commentText);
        txt_noOfViews = findViewById(R.id.txt_noOfViews);
        appRatingBar = findViewById(R.id.appRatingBar);
        favourite = findViewById(R.id.favourite);
        img_like = findViewById(R.id.img_like);
        whatsapp = findViewById(R.id.whatsapp);
        share = findViewById(R.id.share);
        comment = findViewById(R.id.comment);

        layout_endtime = findViewById(R.id.progress_time);
        tittle = findViewById(R.id.tittle);

        cd = new ConnectionDetector(ctx);
        // Connectivity is sampled once here. The stop button and the view-count report rely on
        // this value rather than checking again.
        isInternetPresent = cd.isConnectingToInternet();

        from = this.getIntent().getStringExtra("from");
        this.url = this.getIntent().getStringExtra("url");
        System.out.println("url"+url);
        // Shortening starts as soon as url is read and finishes asynchronously, so a share tapped
        // before it returns sees shorten_url as null.
        new newShortAsync().execute(url);
        this.audio_image = this.getIntent().getStringExtra("audio_image");
        this.audio_tittle = this.getIntent().getStringExtra("audio_tittle");
        this.audio_desctiption = this.getIntent().getStringExtra("audio_desctiption");
        this.audio_Rating = this.getIntent().getStringExtra("audio_Rating");
        this.audio_IsFavourite = this.getIntent().getStringExtra("audio_IsFavourite");
        this.audio_viewcount = this.getIntent().getStringExtra("audio_viewcount");
        this.audio_id = this.getIntent().getStringExtra("audio_id");

        // An empty description falls back to the title, so the description area is not left blank.
        // The extra must be present, because equalsIgnoreCase is called on it directly.
        if (audio_desctiption.equalsIgnoreCase("")) {
            txtDescription.setText(audio_tittle);
        } else {
            txtDescription.setText(audio_desctiption);
        }




        txtTitle.setText(audio_tittle);
        txt_noOfViews.setText(audio_viewcount);
        // The average-rating extra arrives as text. A missing or non-numeric value throws, is
        // caught here, and leaves the bar at its layout default.
        try {
            audioFileRating.setRating(Float.parseFloat(audio_Rating));
        }catch (Exception e){
            e.printStackTrace();
        }

        // The user's own rating starts at zero and is filled in later by getMyRating when a user
        // is logged in.
        appRatingBar.setRating(0);

        TrackAudioEvent();
    }


    // track audio clicks in google analytics
    public void TrackAudioEvent() {
        ((TelvoVanApplication) getApplication()).getTracker(
                TelvoVanApplication.TrackerName.APP_TRACKER)
                .send(new HitBuilders.EventBuilder()
                .setCategory("Audio")
                .setAction(audio_tittle)
                .setLabel(url)
                .build());

        // Each Google Analytics audio event is mirrored to Firebase with the same title and url.
        TrackFirebaseEvent();
    }

    private void TrackFirebaseEvent() {
        // The inherited getInstance supplies the FirebaseAnalytics object. The event is logged
        // under the name "Audio" with audio_title and audio_url parameters.
        FirebaseAnalytics firebaseAnalytics = getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("audio_title", audio_tittle);
        bundle.putString("audio_url", url);
        firebaseAnalytics.logEvent("Audio", bundle);
    }


    /**
     * Sets the favourite icon from the server when a user id is stored, and otherwise from the
     * audio_IsFavourite extra.
     */
    public void setAudioFavourite() {
        userId = preference.getString("user_id");
        if (!userId.equalsIgnoreCase("")) {
            userId = preference.getString("user_id");
            // Only a "true" status updates the icon. Any other status, or a network failure,
            // leaves the icon as the layout set it.
            RestClient.get().getAudioFav(audio_id, userId, new Callback<IsFavDetailPojo>() {

                @Override
                public void success(IsFavDetailPojo isFav, Response response) {
                    if (isFav.getStatus().equalsIgnoreCase("true")) {
                        if (isFav.getObject().getIsfavorite().equalsIgnoreCase("true")) {
                            favourite.setImageResource(R.drawable.fav_selected_selector);
                        } else {
                            favourite.setImageResource(R.drawable.audio_vedio_favourite);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                }
            });
        } else {
            // Logged-out path: the extra decides, and any value other than "true" (ignoring case)
            // shows the unselected icon.
            if (audio_IsFavourite.equalsIgnoreCase("true")) {
                favourite.setImageResource(R.drawable.fav_selected_selector);
            } else {
                favourite.setImageResource(R.drawable.audio_vedio_favourite);
            }
        }

    }

    /**
     * Attaches every click handler. It must run after init, because every view it touches is found
     * there.
     */
    private void setOnClickListner() {
        // show dialog  of comments
        no_of_comments.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isInternetPresent = cd.isConnectingToInternet();
                // The comment-count label opens the same comment dialog as the comment button,
                // behind the same connectivity check.
                if (isInternetPresent) {
                    commentSection();
                } else {
                    dialog.NoInternetConnection(ctx);
                }
            }
        });

        imgViewPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    // A null player means none has been built yet or onStop released it. playMusic
                    // creates one, and setListeners must follow because it attaches to that new
                    // instance. Playback then starts from the prepared listener, not from this
                    // tap.
                    if (mPlayer == null) {
                        playMusic();
                        setListeners();
                    } else {
                        onPlayPauseMusic();
                    }

                } else {
                    dialog.NoInternetConnection(ctx);
                }
            }
        });

        imgViewStop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other handlers, this one uses the cached connectivity flag. It pauses
                // and rewinds rather than calling MediaPlayer.stop, so the same prepared player
                // can start again from 0 without another prepare.
                if (isInternetPresent) {
                    if (mPlayer != null) {
                        mPlayer.pause();
                        seekBar.setProgress(0);
                        mPlayer.seekTo(0);
                        txtViewStartTimeField.setText("00:00");
                        // The update loop is halted so it cannot move the bar away from 0. The tag
                        // goes back to "Play" so the next tap takes the start branch of
                        // onPlayPauseMusic.
                        myHandler.removeCallbacks(mUpdateTimeTask);
                        imgViewPlayPause.setTag("Play");
                        imgViewPlayPause.setImageResource(R.drawable.playbtn_selector);
                    }

                } else {
                    dialog.NoInternetConnection(ctx);
                }
            }
        });
        // comment btn
        comment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    commentSection();
                } else {
                    dialog.NoInternetConnection(ctx);
                }
            }
        });

        // fav btn
        favourite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clears any pending rating replay, so only this favourite action can be replayed
                // by onResume after login.
                preference.setString("setrating", "");
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    try {
                        // Both logged-in branches call the same setFavouriteAudio, whose single
                        // request handles both adding and removing. The extra therefore does not
                        // choose the direction. Being logged out sends any value to the else
                        // branch.
                        if (preference.getBoolean("User_logined") && audio_IsFavourite.equalsIgnoreCase("true")) {
                            setFavouriteAudio();
                        } else if (preference.getBoolean("User_logined") && audio_IsFavourite.equalsIgnoreCase("false")) {
                            setFavouriteAudio();
                        } else {
                            // Marks a pending favourite. onResume performs it once user_id is set
                            // and clears the flag first, so it runs only once.
                            preference.setString("setfavorite", "true");
                            String message = getString(R.string.login_msg_audio);
                            String tittle = getString(R.string.login_tittle);
                            dialog.LoginInAndGoBack(ctx, tittle, message);
                        }
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                } else {
                    dialog.NoInternetConnection(ctx);
                }
            }
        });
        rating_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Mirror of the favourite handler: clears the pending favourite, so only a rating
                // can be replayed after login.
                preference.setString("setfavorite", "");
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    try {
                        // Login is judged here by a non-empty user_id, whereas the favourite
                        // handler checks the User_logined boolean.
                        userId = preference.getString("user_id");
                        if (!userId.equalsIgnoreCase("")) {
                            rating();
                        } else {
                            // Marks a pending rating, so onResume reopens the rating dialog after
                            // the user logs in.
                            preference.setString("setrating", "true");
                            String message = getString(R.string.login_msg_rate_audio);
                            String tittle = getString(R.string.login_tittle);
                            dialog.LoginInAndGoBack(ctx, tittle, message);
                        }
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                } else {
                    dialog.NoInternetConnection(ctx);
                }

            }

        });

        // WhatsApp btn to share
        whatsapp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    try {
                        String shareBody = "Hey! Check out this audio I came across on the Mirchi Murga app. Download the Mirchi Murga app on the App Store (iOS/ Android)."+"\n"+ audio_tittle + ".\n " + shorten_url;
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        // setPackage limits the send Intent to the com.whatsapp package. Any
                        // exception from building or starting it is caught and printed.
                        sharingIntent.setPackage("com.whatsapp");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "Share with"));
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                } else {
                    dialog.NoInternetConnection(ctx);
                }
            }
        });

        // facebook button
        img_like.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    try {
                        // Nothing is shown if the share dialog cannot display link content. The
                        // callback below is still registered in that case.
                        if (ShareDialog.canShow(ShareLinkContent.class)) {

                            // Prefers the shortened link and falls back to the original url when
                            // shortening has not finished or did not produce an id.
                            if (shorten_url != null) {
                                String shareBody = "Hey! Check out this audio I came across on the Mirchi Murga app. Download the Mirchi Murga app on the App Store (iOS/ Android)."+"\n"+ audio_tittle + "\n ";
                                ShareLinkContent content = new ShareLinkContent.Builder()
                                        .setContentTitle(audio_tittle)
                                        .setImageUrl(Uri.parse(audio_image))
                                        .setContentUrl(Uri.parse(shorten_url))
                                        .build();
                                shareDialog.show(content);
                            } else {
                                ShareLinkContent content = new ShareLinkContent.Builder()
                                        .setContentTitle(audio_tittle)
                                        .setImageUrl(Uri.parse(audio_image))
                                        .setContentUrl(Uri.parse(url))
                                        .build();
                                shareDialog.show(content);
                            }
                        }
                        // The callback is registered on every tap, after show is called. Results
                        // reach it through onActivityResult forwarding to callbackManager.
                        shareDialog.registerCallback(
                                callbackManager,
                                new FacebookCallback<Sharer.Result>() {
                                    @Override
                                    public void onSuccess(Sharer.Result result) {
                                        Toast.makeText(ctx, "Successfully posted", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onCancel() {
                                        Toast.makeText(ctx, "Post cancelled", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onError(FacebookException error) {
                                        Toast.makeText(ctx, "Some Error Occur", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                } else {
                    dialog.NoInternetConnection(ctx);
                }
            }
        });

        // twitter button
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    try {
                        String shareBody = "Hey! Check out this Audio on Mirchi Murga Android/IOS App."+"\n"+ audio_tittle + "\n";
                        Intent intent = null;
                        try {
                            // Builds the tweet Intent with the share text and the shortened link.
                            // A MalformedURLException from new URL is caught and only printed, and
                            // startActivityForResult still runs below.
                            intent = new TweetComposer.Builder(ctx)
                                    .text(shareBody)
                                    .url(new URL(shorten_url))
                                    .createIntent();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        startActivityForResult(intent, TWEET_COMPOSER_RESULT);
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                } else {
                    dialog.NoInternetConnection(ctx);
                }
            }
        });

        // Called once during setup. This is the same method the seek bar calls when a drag begins,
        // and here it removes any update runs already queued on myHandler.
        onStartTrackingTouch(seekBar);
    }


    /**
     * Forwards every activity result to the Facebook CallbackManager, which is how the share
     * callback registered in the like handler learns the outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Opens the rating dialog pre-filled with the user's current rating from appRatingBar. Only OK
     * with at least one star selected sends rateAudio.
     */
    public void rating() {
        final Dialog dialogLogout;
        dialogLogout = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar);
        dialogLogout.setContentView(R.layout.rating_bar_dialog);
        final RatingBar rating = dialogLogout.findViewById(R.id.appRatingBarDialog);
        TextView dialog_header = dialogLogout.findViewById(R.id.dialog_header);
        ImageView dialog_header_cross = dialogLogout.findViewById(R.id.dialog_header_cross);
        Button yes = dialogLogout.findViewById(R.id.btn_yes_exit);
        Button no = dialogLogout.findViewById(R.id.btn_no_exit);

        rating.setRating(appRatingBar.getRating());
        appRatingBar.setRating(rating.getRating());
        dialog_header.setVisibility(View.VISIBLE);
        dialog_header.setText("Your Rating");
        yes.setText("OK");
        no.setText("CANCEL");

        // Closing with the cross also clears the pending-rating flag, so onResume will not reopen
        // this dialog.
        dialog_header_cross.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                preference.setString("setrating", "");
                dialogLogout.dismiss();
            }
        });
        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialogLogout.dismiss();
                // A zero rating is rejected with a toast instead of being sent. In both branches
                // the pending flag is cleared after the dialog is dismissed.
                if (rating.getRating() != 0) {
                    preference.setString("setrating", "");
                    rateAudio(rating.getRating());
                } else {
                    preference.setString("setrating", "");
                    Toast.makeText(ctx, "Please select star for rating", Toast.LENGTH_SHORT).show();
                }
            }
        });
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialogLogout.dismiss();
            }
        });
        dialogLogout.show();
    }

    /**
     * Called both for user drags and for the update loop's setProgress. A value of exactly 100
     * marks the track complete, and anything else clears that mark. Example: the loop sets 100
     * near the end, then the user drags to 40, so isComplete returns to false and the next play
     * seeks instead of restarting.
     */
    @Override
    public void onProgressChanged(SeekBar seekbar, int i, boolean fromTouch) {
        Log.d("Progress changed", "" + i);
        Progress = i;
        seekbar.setProgress(i);
        if (i == 100) {
            isComplete = true;
        } else {
            isComplete = false;
        }
    }

    /**
     * Stops the 100 ms update loop while the user drags, so the loop does not move the thumb under
     * the finger.
     */
    public void onStartTrackingTouch(SeekBar seekbar) {
        myHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * Converts the released bar position into milliseconds with AudioUtils.progressToTimer and
     * seeks there. The loop restarts only if the player is playing. With no player built yet, the
     * call throws and is caught, leaving the bar moved without a seek.
     */
    public void onStopTrackingTouch(SeekBar seekbar) {
        try {

            int totalDuration = mPlayer.getDuration();
            int currentPosition = AudioUtils.progressToTimer(seekbar.getProgress(), totalDuration);

            // forward or backward to certain seconds
            mPlayer.seekTo(currentPosition);

            // update timer progress again
            txtViewStartTimeField.setText(""
                    + AudioUtils.milliSecondsToTimer((long) mPlayer.getCurrentPosition()));

            if (mPlayer.isPlaying()) {
                updateProgressBar();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Sends the chosen star value with the session and user id. A loading dialog, not cancelable
     * by touching outside it, stays up until the callback dismisses it.
     */
    private void rateAudio(float rate) {
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            try {
                final ProgressDialog d = TelvoVanDialogs.showLoading(this);
                d.setCanceledOnTouchOutside(false);
                userId = preference.getString("user_id");
                String session = preference.getString("session");
                RestClient.get().audioRate(audio_id, rate, session, userId, new Callback<RatingPojo>() {
                    @Override
                    public void success(RatingPojo ratingPojo, Response response) {
                        try {
                            // On success the average bar takes the server's new average, and
                            // getMyRating reloads the user's own value. A null in the reply throws
                            // NullPointerException, which is caught below.
                            if (ratingPojo.getStatus().equalsIgnoreCase("true")) {
                                String rating = ratingPojo.getObject().getAudioRating();
                                System.out.println("rating:" + rating);
                                audioFileRating.setRating(Float.parseFloat(rating));
                                getMyRating();
                                Toast.makeText(ctx, ratingPojo.getMessage(), Toast.LENGTH_LONG).show();
                                d.dismiss();
                            }
                            // A "false" status still refreshes the user's own rating, so the bar
                            // shows what the server holds.
                            if (ratingPojo.getStatus().equalsIgnoreCase("false")) {
                                d.dismiss();
                                Toast.makeText(ctx, ratingPojo.getMessage(), Toast.LENGTH_LONG).show();
                                getMyRating();
                            }
                        } catch (NullPointerException e) {
                            System.out.println(e);
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // A network failure only dismisses the loading dialog, with no message.
                        d.dismiss();
                    }
                });
            } catch (Exception e) {

            }
        }

    }

    /**
     * Fetches the user's existing rating for this audio under the content type "audio" and shows
     * it in appRatingBar. It stays silent on failure or on a status other than "true".
     */
    private void getMyRating() {
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            try {
                userId = preference.getString("user_id");
                String session = preference.getString("session");
                RestClient.get().getMyRatings("audio", audio_id, session, userId, new Callback<RatingPojo>() {
                    @Override
                    public void success(final RatingPojo ratingPojo, Response response) {
                        try {
                            if (ratingPojo.getStatus().equalsIgnoreCase("true")) {
                                myRating = ratingPojo.getObject().getRate_Value();
                                appRatingBar.setRating(Float.parseFloat(myRating));
                            }
                        } catch (NullPointerException npe) {

                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {

                    }
                });
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }


    private void playMusic() {
        try {
            // Assigns the static field, so this player replaces whatever a previous call stored.
            this.mPlayer = new MediaPlayer();
            this.mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mPlayer.setDataSource(this.url);
            // prepareAsync returns at once. Playback begins in the prepared listener installed by
            // setListeners, which calls onPlayPauseMusic.
            this.mPlayer.prepareAsync();
            this.seekBar.setProgress(0);
            // The bar works on a 0 to 100 scale. The update loop writes a percentage into it,
            // seeks convert it back to milliseconds, and onProgressChanged treats 100 as the end.
            this.seekBar.setMax(100);

            isComplete = false;
            // The update loop starts before preparation finishes. Each of its runs is wrapped in
            // try/catch.
            updateProgressBar();

        } catch (Exception e) {
            // Any exception while building the player is logged and its message shown as a long
            // toast.
            e.printStackTrace();
            Log.e("TAG6", e.getMessage());
            Toast.makeText(this.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Schedules one run of mUpdateTimeTask after 100 ms. The task reposts itself from there.
     */
    public void updateProgressBar() {
        myHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Toggles playback using the button tag as state. "Play" means stopped or paused and leads to
     * a start, and "Pause" means playing and leads to a pause.
     */
    private void onPlayPauseMusic() {
        isInternetPresent = cd.isConnectingToInternet();

        if (isInternetPresent) {

            if (this.imgViewPlayPause.getTag().equals("Play")) {
                // The first start in this activity instance reports a view. The cleared flag then
                // prevents further reports.
                if (isViewUpadated) {
                    onViewCountUpdated();
                    isViewUpadated = false;
                }
                this.imgViewPlayPause.setTag("Pause");
                this.imgViewPlayPause.setImageResource(R.drawable.pausebtn_selector);

                if (this.mPlayer != null) {
                    Log.v("TAG.. Audio", String.valueOf(isComplete));
                    int currentPosition = 0;
                    // isComplete is set by the completion listener (and by onProgressChanged when
                    // the bar reads exactly 100). Pressing play after the end therefore restarts
                    // from the beginning instead of seeking to the bar's last position.
                    if (isComplete) {
                        seekBar.setProgress(0);
                        mPlayer.seekTo(0);
                        txtViewStartTimeField.setText("00:00");

                    } else {
                        int totalDuration = mPlayer.getDuration();
                        // After onPause, playback resumes from the position it stored rather than
                        // from the bar, and the flag is consumed so later starts follow the bar
                        // again. Example: onStop released the player, the next tap rebuilds it,
                        // and once prepared this branch seeks to the stored position instead of 0.
                        if (pause) {
                             currentPosition = (int) preference.getInt(AppConstants.DURATION);
                            System.out.println("currentPosition o" + currentPosition);
                            pause = false;
                        } else {
                             // Otherwise the bar percentage is converted back to milliseconds, so
                             // a drag made while paused takes effect on start.
                             currentPosition = AudioUtils.progressToTimer(seekBar.getProgress(), totalDuration);

                        }
                        mPlayer.seekTo(currentPosition);
                    }
                    this.mPlayer.start();
                    updateProgressBar();
                } else {
                    // Rebuilds the player when the tag says "Play" but no player exists.
                    playMusic();
                }
            } else if (this.imgViewPlayPause.getTag().equals("Pause")) {
                this.imgViewPlayPause.setTag("Play");
                this.imgViewPlayPause.setImageResource(R.drawable.playbtn_selector);
                pausePlayAudio();
            }
        } else {
            dialog.NoInternetConnection(ctx);
        }

    }

    /**
     * Pauses only when a player exists and is playing, so calling it in any other state does
     * nothing.
     */
    private void pausePlayAudio() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    /**
     * Forwards the pause to the ad SDK and the interstitial. If audio is playing, it then pauses
     * it and saves a bar-derived position with pause = true, for onPlayPauseMusic to resume from.
     */
    protected void onPause() {
        try {
            super.onPause();

            Privito.onActivityPaused(this);
            if (interstitialAd != null) {
                interstitialAd.onActivityPaused();
            }
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
                pause = true;
                int totalDuration = mPlayer.getDuration();
                // The saved position comes from the bar percentage rather than getCurrentPosition,
                // so its precision is one bar step. On a 300000 ms track, one step of the 0 to 100
                // bar spans 3000 ms.
                int currentPosition = AudioUtils.progressToTimer(seekBar.getProgress(), totalDuration);
                preference.setInt(AppConstants.DURATION, currentPosition);
                System.out.println("currentPosition on pause" + currentPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG8", e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            AppConstants.click_position = 1;
            Privito.onActivityResumed(this);
            if (interstitialAd != null) {
                interstitialAd.onActivityResumed();
            }

            // Replays a rating attempted while logged out. The flag is cleared before the dialog
            // opens, so the replay happens once, and only when a user_id now exists.
            if (!preference.getString("setrating").equalsIgnoreCase("") && !preference.getString("user_id").equals("")) {
                preference.setString("setrating", "");
                rating();
            }
            // Same replay rule for a favourite attempted while logged out.
            if (!preference.getString("setfavorite").equalsIgnoreCase("") && !preference.getString("user_id").equals("")) {
                preference.setString("setfavorite", "");
                setFavouriteAudio();
            }

        } catch (Exception e) {
            Log.e("TAG9", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    /**
     * Runs on the main thread through myHandler every 100 ms. It copies the duration and current
     * position into the time labels, sets the bar to the percentage from
     * AudioUtils.getProgressPercentage, and then reposts itself.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                long totalDuration = mPlayer.getDuration();
                long currentDuration = mPlayer.getCurrentPosition();

                System.out.println("first" + AudioUtils.milliSecondsToTimer(totalDuration));
                System.out.println("first_l" + AudioUtils.milliSecondsToTimer(totalDuration).length());
                // A duration whose formatted text is longer than six characters shows the
                // layout_endtime container and hides the single end-time label. Shorter text, such
                // as a five-character value like "00:00", goes into txtViewEndTimeField.
                if (AudioUtils.milliSecondsToTimer(totalDuration).length() > 6) {
                    layout_endtime.setVisibility(View.VISIBLE);
                    txtViewEndTimeField.setVisibility(View.GONE);
                } else {
                    layout_endtime.setVisibility(View.GONE);
                    txtViewEndTimeField.setVisibility(View.VISIBLE);
                    txtViewEndTimeField.setText("" + AudioUtils.milliSecondsToTimer(totalDuration));
                }
                txtViewStartTimeField.setText("" + AudioUtils.milliSecondsToTimer(currentDuration));

                int progress = (AudioUtils.getProgressPercentage(currentDuration, totalDuration));
                seekBar.setProgress(progress);
                // This repost is what keeps the loop alive. The completion listener, the stop
                // button and the start of a drag each remove it.
                myHandler.postDelayed(this, 100);
            } catch (Exception e) {
                Log.e("TAG7", e.getMessage());
                e.printStackTrace();
            }

        }
    };

    // set listeners on the media player

    private void setListeners() {
        // Must be called right after playMusic, on the new player. When preparation completes, the
        // play button is enabled and onPlayPauseMusic is called, which starts playback and records
        // the view while the tag reads "Play".
        mPlayer.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer arg0) {
                // Play Pause button enabled
                imgViewPlayPause.setEnabled(true);
                onPlayPauseMusic();
            }
        });

        // The buffering percent (0 to 100) goes into the bar's secondary progress, matching the
        // bar's max of 100.
        mPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer arg0, int percent) {
                seekBar.setSecondaryProgress(percent);
            }
        });

        // Returning false tells MediaPlayer the error was not handled. By the platform's contract,
        // that leads to the completion listener below being called, which resets the button to
        // "Play".
        mPlayer.setOnErrorListener(new OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                return false;
            }
        });

        // Marks completion so the next play restarts from 0, resets the button and stops the
        // update loop. The player is kept, so replaying needs no new prepare.
        mPlayer.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                isComplete = true;
                imgViewPlayPause.setTag("Play");
                imgViewPlayPause.setImageResource(R.drawable.playbtn_selector);
                myHandler.removeCallbacks(mUpdateTimeTask);
            }
        });
    }


    /**
     * Builds the comment dialog. It shows the cached list if there is one and fetches otherwise,
     * and it lets a logged-in user post, after which the full list is fetched again.
     */
    public void commentSection() {
        try {
            final LinearLayout submitBox;
            final ListView comments_list;
            final TextView comment_count;
            final EditText write_comment;
            TextView error_text;
            ProgressBar progress;
            Button post;
            final Dialog dialogLogout;

            dialogLogout = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar);
            dialogLogout.setContentView(R.layout.custom_comments_layout);

            TextView dialog_header = dialogLogout.findViewById(R.id.dialog_header);
            submitBox = dialogLogout.findViewById(R.id.submitBox);
            comments_list = dialogLogout.findViewById(R.id.comments_list);
            comment_count = dialogLogout.findViewById(R.id.comment_count);
            write_comment = dialogLogout.findViewById(R.id.write_comment);
            error_text = dialogLogout.findViewById(R.id.error_text);
            progress = dialogLogout.findViewById(R.id.progres);

            post = dialogLogout.findViewById(R.id.post);
            Button cancel = dialogLogout.findViewById(R.id.cancel);
            dialog_header.setVisibility(View.VISIBLE);
            dialog_header.setText("COMMENT");
            cancel.setText("CANCEL");

            // A non-empty cache skips the network, and the count shown is the cached size.
            if (audioCommentInfo.size() > 0) {
                comment_count.setText("Comments" + "(" + audioCommentInfo.size() + ")");
                mAdapter = new AudioCommentAdapter(ctx, audioCommentInfo);
                // The inherited adapter helper wraps mAdapter with CommentFeedCard.BUILDER. The
                // list displays that wrapper, and adAdapter keeps the latest one.
                adAdapter = adapter(mAdapter, CommentFeedCard.BUILDER, ctx);
                comments_list.setAdapter(adAdapter);
            } else {
                progress.setVisibility(View.VISIBLE);
                comments_list.setVisibility(View.GONE);
                // This is the same request getAudioComments makes. Its result replaces the shared
                // cache, so later openings of the dialog reuse it.
                RestClient.get().getAudioComments(audio_id, "00", new Callback<AudioCommentPojo>() {
                    @Override
                    public void success(AudioCommentPojo commentPojo, Response response) {
                        if (commentPojo.getStatus().equalsIgnoreCase("true")) {
                            audioCommentInfo = commentPojo.getObject();
                            // Reversed in place, so the list shows the opposite order from the
                            // server response. Every comment fetch in this class does the same.
                            Collections.reverse(audioCommentInfo);

                            // for comments listing in dialog
                            mAdapter = new AudioCommentAdapter(ctx, audioCommentInfo);
                            adAdapter = adapter(mAdapter, CommentFeedCard.BUILDER, ctx);
                            comments_list.setAdapter(adAdapter);
                            comment_count.setText("Comments" + "(" + audioCommentInfo.size() + ")");
                            if (audioCommentInfo.size() == 0) {
                                error_text.setVisibility(View.VISIBLE);
                                comments_list.setVisibility(View.GONE);
                                progress.setVisibility(View.GONE);
                            }
                            progress.setVisibility(View.GONE);
                            comments_list.setVisibility(View.VISIBLE);
                        } else {
                            progress.setVisibility(View.GONE);
                            comments_list.setVisibility(View.GONE);
                            error_text.setVisibility(View.VISIBLE);

                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {

                        progress.setVisibility(View.GONE);
                        error_text.setVisibility(View.VISIBLE);

                    }
                });
            }

            // Any change of scroll state hides the keyboard opened for the comment box.
            comments_list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView v, int scrollState) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(write_comment.getWindowToken(), 0);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
            post.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(write_comment.getWindowToken(), 0);
                    // The text is trimmed, so whitespace-only input counts as empty and shows the
                    // error dialog instead of posting.
                    String comment = write_comment.getText().toString().trim();
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        try {
                            userId = preference.getString("user_id");
                            String session = preference.getString("session");
                            // When not logged in, the login dialog is shown without saving a
                            // pending flag, so the comment is not replayed after login.
                            if (!userId.equalsIgnoreCase("")) {
                                if (comment.length() > 0) {
                                    RestClient.get().setAudioComment(audio_id, userId, session, comment, new Callback<BasePojo>() {
                                        @Override
                                        public void success(BasePojo basePojo, Response response) {
                                            try {
                                                // After a successful post, the whole list is fetched
                                                // again rather than appended to, so the counts and
                                                // order come from the server.
                                                if (basePojo.getStatus().equalsIgnoreCase("true")) {
                                                    final ProgressDialog d = TelvoVanDialogs.showLoading(ctx);
                                                    d.setCanceledOnTouchOutside(false);
                                                    RestClient.get().getAudioComments(audio_id, "00", new Callback<AudioCommentPojo>() {
                                                        @Override
                                                        public void success(AudioCommentPojo commentPojo, Response response) {
                                                            try {
                                                                try {
                                                                    if (commentPojo.getStatus().equalsIgnoreCase("true")) {
                                                                        write_comment.setText("");
                                                                        // comment count
                                                                        audioCommentInfo = commentPojo.getObject();
                                                                        Collections.reverse(audioCommentInfo);
                                                                        comment_count.setText("Comment" + "(" + audioCommentInfo.size() + ")");
                                                                        // Both the dialog count and the count label on the
                                                                        // main screen are updated from the fresh list.
                                                                        no_of_comments.setText("Comments (" + audioCommentInfo.size() + ")");

                                                                        mAdapter = new AudioCommentAdapter(ctx, audioCommentInfo);
                                                                        adAdapter = adapter(mAdapter, CommentFeedCard.BUILDER, ctx);
                                                                        comments_list.setAdapter(adAdapter);
                                                                        d.dismiss();
                                                                        Toast.makeText(ctx, "Comment Posted Successfully ", Toast.LENGTH_LONG).show();
                                                                    } else {
                                                                        d.dismiss();
                                                                        Toast.makeText(ctx, "Something wrong happen ", Toast.LENGTH_LONG).show();
                                                                    }
                                                                } catch (IllegalArgumentException e) {
                                                                    Log.e("TAG10", e.getMessage());
                                                                    e.getStackTrace();
                                                                }
                                                            } catch (Exception e) {
                                                                Log.e("TAG11", e.getMessage());
                                                                e.getStackTrace();
                                                            }
                                                        }

                                                        @Override
                                                        public void failure(RetrofitError retrofitError) {
                                                            try {
                                                                Log.e("TAG13", retrofitError.getMessage());
                                                                d.dismiss();
                                                            } catch (IllegalArgumentException e) {
                                                                Log.e("TAG12", e.getMessage());
                                                                e.getStackTrace();
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    Toast.makeText(ctx, basePojo.getMessage(), Toast.LENGTH_LONG).show();
                                                }
                                            } catch (Exception exception) {
                                                exception.getStackTrace();
                                                Log.e("TAG14", exception.getMessage());
                                            }
                                        }

                                        @Override
                                        public void failure(RetrofitError retrofitError) {
                                            Log.e("TAG15", retrofitError.getMessage());
                                        }
                                    });
                                } else {
                                    String message = getString(R.string.Comment_proper);
                                    String tittle = getString(R.string.error);
                                    dialog.Error(ctx, tittle, message);
                                }
                            } else {
                                String message = getString(R.string.login_forAudio_comment);
                                String tittle = getString(R.string.login_tittle);
                                dialog.LoginInAndGoBack(ctx, tittle, message);
                            }
                        } catch (NullPointerException exception) {
                            Log.e("TAG16", exception.getMessage());
                            System.out.println(exception);
                        }
                    } else {
                        dialog.NoInternetConnection(ctx);
                    }
                }
            });

            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialogLogout.dismiss();
                }
            });
            dialogLogout.show();
        } catch (Exception e) {
            Log.e("TAG17", e.getMessage());
            System.out.println("Exception in APA comment" + e);
        }
    }

    /**
     * Loads comments for the count label on the main screen and fills the shared cache that
     * commentSection uses. Without connectivity it shows the no-internet dialog instead.
     */
    public void getAudioComments() {
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            cmtProgress.setVisibility(View.VISIBLE);
            RestClient.get().getAudioComments(audio_id, "00", new Callback<AudioCommentPojo>() {
                @Override
                public void success(AudioCommentPojo commentPojo, Response response) {
                    try {
                        if (commentPojo.getStatus().equalsIgnoreCase("true")) {
                            audioCommentInfo = commentPojo.getObject();
                            Collections.reverse(audioCommentInfo);
                            // A "true" status with an empty list shows zero, and so does any other
                            // status.
                            if (audioCommentInfo.size() > 0) {
                                no_of_comments.setText("Comments" + " (" + audioCommentInfo.size() + ")");
                            } else {
                                no_of_comments.setText("Comments (0)");
                            }
                            cmtProgress.setVisibility(View.GONE);
                        } else {
                            no_of_comments.setText("Comments (0)");
                            cmtProgress.setVisibility(View.GONE);
                        }
                    } catch (NullPointerException npe) {
                        Log.e("TAG18", npe.getMessage());
                        System.out.println(npe);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                }
            });
        } else {
            dialog.NoInternetConnection(ctx);
        }
    }

    /**
     * Reads the ad unit id from resources and asks the interstitial to load and show itself. The
     * instance is kept for lifecycle forwarding.
     */
    public void fullads() {
        try {
            final String adUnitID = this.getResources().getString(R.string.PMM_screen_interstitial_adUnit);
            interstitialAd = new InterstitialAd(ctx, adUnitID);
            interstitialAd.loadAndShow();
        } catch (Exception e) {
            Log.e("TAG19", e.getMessage());
            e.getStackTrace();
        }
    }

    /**
     * Sends the favourite request for this audio. The server's reply decides whether it was added
     * or removed, and the icon follows that reply.
     */
    private void setFavouriteAudio() {
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            try {
                final ProgressDialog d = TelvoVanDialogs.showLoading(AudioPlayActivity.this);
                d.setCanceledOnTouchOutside(false);
                userId = preference.getString("user_id");
                String session = preference.getString("session");
                RestClient.get().favoriteAudio(audio_id, session, userId, new Callback<BasePojo>() {
                    @Override
                    public void success(BasePojo favouritePojo, Response response) {
                        try {
                            if (favouritePojo.getStatus().equalsIgnoreCase("true")) {
                                // The icon changes only when the message matches one of these two
                                // texts exactly (ignoring case). Any other success message leaves
                                // the icon unchanged but is still shown as a toast.
                                if (favouritePojo.getMessage().equalsIgnoreCase("This audio has been added to your favorites.")) {
                                    favourite.setImageResource(R.drawable.fav_selected_selector);
                                } else if (favouritePojo.getMessage().equalsIgnoreCase("This audio has been removed from your favorites.")) {
                                    favourite.setImageResource(R.drawable.audio_vedio_favourite);
                                }
                                Toast.makeText(ctx, favouritePojo.getMessage(), Toast.LENGTH_LONG).show();
                                d.dismiss();
                            } else {
                                d.dismiss();
                                Toast.makeText(ctx, favouritePojo.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } catch (NullPointerException npe) {
                            Log.e("TAG20", npe.getMessage());
                            System.out.println(npe);
                        }

                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        d.dismiss();
                    }
                });
            } catch (Exception e) {
                Log.e("TAG21", e.getMessage());
                System.out.println(e);
            }
        } else {
            dialog.NoInternetConnection(ctx);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (mPlayer != null) {
                // Releases the player whenever the activity stops and sets the field to null, so
                // the next play tap builds and prepares a new one. Resetting the tag makes that
                // tap start playback, and the position onPause saved is picked up there.
                imgViewPlayPause.setTag("Play");
                imgViewPlayPause.setImageResource(R.drawable.playbtn_selector);
                mPlayer.release();
                mPlayer = null;
            }
        } catch (Exception e) {
            Log.e("TAG22", e.getMessage());
            e.printStackTrace();
        }

    }


    private void onViewCountUpdated() {
        // Uses the cached connectivity flag. The server reply is only printed.
        if (isInternetPresent) {
            RestClient.get().updateAudioViews(audio_id, new Callback<BasePojo>() {
                @Override
                public void success(BasePojo pojo, Response response) {
                    System.out.println("xxxSuccess");
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    System.out.println("xxxfail");
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (mPlayer != null) {
            // Stops the player before leaving. onStop later releases it.
            mPlayer.stop();
        }
        // When opened from a notification, back leads to PlayTelvoVanActivity and finishes this
        // one, instead of popping to whatever was below in the back stack.
        if (!from.equalsIgnoreCase("") && from.equalsIgnoreCase("notification")) {
            Intent intent = new Intent(ctx, PlayTelvoVanActivity.class);
            startActivity(intent);
            finish();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Forwards destruction to the interstitial, then runs the inherited
            // clearApplicationData. That call has its own catch, so its exceptions are logged
            // separately from the outer handler.
            if (interstitialAd != null) {
                interstitialAd.onActivityDestroyed();
            }
            try {
                clearApplicationData();
            } catch (Exception e) {
                Log.e("TAG23", e.getMessage());
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("TAG24", e.getMessage());
            e.getStackTrace();
        }
    }

    /**
     * Background task that posts the long url to a URL-shortening endpoint and stores the returned
     * "id" in shorten_url. doInBackground runs off the main thread, and onPostExecute runs on it.
     */
    public class newShortAsync extends AsyncTask<String, Void, String> {

        private String longUrl = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {

            longUrl = param[0];

            // The JSON body is assembled by string concatenation, with the url as its single
            // longUrl field.
            String postData = "{\"longUrl\": \"" + longUrl + "\"}";


            try {
                // The endpoint comes from the telvovan.shortenerUrl system property, with a
                // built-in default used when the property is unset.
                URL url = new URL(System.getProperty("telvovan.shortenerUrl", "https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY"));

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // 50 * 1000 gives 50000 ms, that is 50 seconds, for both connecting and reading.
                con.setReadTimeout(50 * 1000);
                con.setConnectTimeout(50 * 1000);
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json");

                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postData);

                writer.flush();
                writer.close();
                os.close();

                // A non-200 response reads the error stream instead, so the body still comes back
                // as text. onPostExecute then fails to read an "id" from it, and the JSONException
                // is caught there.
                int responseCode = con.getResponseCode();

                BufferedReader inputStream;
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = new BufferedReader(new InputStreamReader(con.getInputStream()));
                } else {
                    inputStream = new BufferedReader(new InputStreamReader(con.getErrorStream()));
                }

                StringBuffer response = new StringBuffer();
                String line;
                while ((line = inputStream.readLine()) != null) {
                    response.append(line);
                }

                return response.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure, including OutOfMemoryError, ends in null, which onPostExecute treats as
            // no result.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result == null) {
                return;
            }


            try {
                JSONObject jsonObject = new JSONObject(result);
                System.out.println("JSON" + jsonObject);

                final String id = jsonObject.getString("id");
                if (jsonObject.has("id")) {
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stores the short link for the share handlers, which see null until
                            // this runs.
                            shorten_url = id;
                            System.out.println("Short........url" + id);
                        }
                    });
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
