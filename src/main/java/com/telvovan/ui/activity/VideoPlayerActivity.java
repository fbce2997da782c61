/*
 * Plays one video and manages its ratings, favourite and comments for the current user. onCreate
 * reads the extras into fields through init, then starts independent requests: comments for the
 * count, the favourite state, and for a logged-in user their own rating. It starts playback last,
 * which triggers the view-count update on the first start. A guest's rating or favourite tap sets
 * the "setrating" or "setfavorite" preference before a login dialog, and onResume replays it once
 * user_id is present. The comment dialog shares videoCommentInfo with the screen's count, and a
 * posted comment causes the list to be fetched again.
 */
package com.telvovan.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.privito.sdk.Privito;
import com.privito.sdk.banner.StreamAdAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telvovan.ui.R;
import com.telvovan.ui.adapter.AudioCommentAdapter;
import com.telvovan.ui.feeds.CommentFeedCard;
import com.telvovan.ui.model.RestClient;
import com.telvovan.ui.pojo.BasePojo;
import com.telvovan.ui.pojo.IsFavDetailPojo;
import com.telvovan.ui.pojo.RatingPojo;
import com.telvovan.ui.pojo.YouTubeCommentDetailPojo;
import com.telvovan.ui.pojo.YoutubeCommentPojo;
import com.telvovan.ui.pojo.YoutubePojo;
import com.telvovan.ui.utils.AppConstants;
import com.telvovan.ui.utils.ConnectionDetector;
import com.telvovan.ui.utils.Preferences;
import com.telvovan.ui.utils.TelvoVanApplication;
import com.telvovan.ui.utils.TelvoVanDialogs;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Plays one video in a VideoView (the "video_url" extra, else the server's file for
 * "video_embed_id"), with its view count, the user's and the overall rating, favourite and
 * comments: the video counterpart of AudioPlayActivity.
 */
public class VideoPlayerActivity extends BaseActivity {
    /**
     * Gate for onViewCountUpdated: init raises it and playVideo lowers it after the first count.
     */
    boolean isViewUpadated = false;
    /**
     * videoFileRating shows the video's overall rating; appRatingBar shows the current user's own
     * rating.
     */
    RatingBar videoFileRating;
    RatingBar appRatingBar;
    private ConnectionDetector cd;
    /**
     * Refreshed from cd before every network action rather than trusted from init.
     */
    private Boolean isInternetPresent = false;
    public String from;
    public String mod;
    public String video_url;
    public String video_tittle;
    public String video_Rating;
    public String video_desctiption;
    public String video_IsFavourite;
    public String video_embed_id;
    public String video_viewcount;
    public String video_id;

    /**
     * An empty userId means a guest; the code compares it with "" and reloads it from preferences
     * at several points so a login made in the meantime counts.
     */
    String userId = "";
    ImageView comment, favourite;
    TextView no_of_comments;
    public CustomDialogActivity dialog;
    private VideoPlayerActivity ctx = this;
    public ProgressBar cmtProgress;
    AudioCommentAdapter mAdapter;
    /**
     * Set in onCreate before init and the listeners, all of which read it.
     */
    private Preferences preference;

    @Nullable
    private StreamAdAdapter adAdapter;

    private VideoView videoView;
    /**
     * Position in milliseconds saved by onPause; 0 means there is nothing to restore.
     */
    private int stopPosition = 0;
    TextView txtTitle;
    TextView txtDescription;
    TextView txt_noOfViews;
    TextView toolbarTitle;
    private LinearLayout rating_layout;
    /**
     * Starts empty and is replaced by showComments with the newest comment first.
     */
    ArrayList<YouTubeCommentDetailPojo> videoCommentInfo;
    /**
     * The user's rating as the string the server sent.
     */
    String myRating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        AppConstants.ACTIVITIES.add(ctx);
        googleTracker("Other RJs Video Listing Page");
        firebaseAnalytics(VideoPlayerActivity.this, "Other RJs Video Listing Page");

        dialog = new CustomDialogActivity();
        preference = Preferences.getInstance(ctx);
        videoCommentInfo = new ArrayList<>();

        toolbarTitle = (TextView) findViewById(R.id.tittle);
        toolbarTitle.setText("Video Player");

        setDrawerAndToolbar("");
        // init has to run first: it finds the views and reads video_id, video_embed_id and the
        // other extras that the calls below use.
        init();
        setOnClickListner();
        getVideoComments();
        // Loads userId from preferences, so it runs before the check below.
        setVideoFavourite();
        if (!userId.equalsIgnoreCase("")) {
            getMyRating();
        }
        // Playback starts last, after the requests have been sent.
        playVideo();
    }

    private void init() {
        // Raised here so the first playVideo also updates the view count.
        isViewUpadated = true;
        videoView = (VideoView) findViewById(R.id.videoView);
        cmtProgress = (ProgressBar) findViewById(R.id.cmt_progres);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        videoFileRating = (RatingBar) findViewById(R.id.videoFileRating);
        rating_layout = (LinearLayout) findViewById(R.id.rating_layout);
        no_of_comments = (TextView) findViewById(R.id.commentText);
        txt_noOfViews = (TextView) findViewById(R.id.txt_noOfViews);
        appRatingBar = (RatingBar) findViewById(R.id.appRatingBar);
        favourite = (ImageView) findViewById(R.id.favourite);
        comment = (ImageView) findViewById(R.id.comment);

        cd = new ConnectionDetector(ctx);
        isInternetPresent = cd.isConnectingToInternet();

        // video_url and mod come only from the lists and Murga of the Day; a push sends neither.
        from = this.getIntent().getStringExtra("from");
        mod = this.getIntent().getStringExtra("mod");
        this.video_url = this.getIntent().getStringExtra("video_url");
        this.video_tittle = this.getIntent().getStringExtra("video_tittle");
        this.video_desctiption = this.getIntent().getStringExtra("video_desctiption");
        this.video_Rating = this.getIntent().getStringExtra("video_Rating");
        this.video_IsFavourite = this.getIntent().getStringExtra("video_IsFavourite");
        this.video_embed_id = this.getIntent().getStringExtra("video_embed_id");
        this.video_viewcount = this.getIntent().getStringExtra("video_viewcount");
        this.video_id = this.getIntent().getStringExtra("video_id");

        // An empty description falls back to the title.
        if (TextUtils.isEmpty(video_desctiption)) {
            txtDescription.setText(video_tittle);
        } else {
            txtDescription.setText(video_desctiption);
        }

        txtTitle.setText(video_tittle);
        // The view count is shown exactly as the extra sent it, until onViewCountUpdated replaces
        // it.
        txt_noOfViews.setText(video_viewcount);
        try {
            // A missing extra makes parseFloat throw NullPointerException and non-numeric text a
            // NumberFormatException; both are caught and the bar keeps its layout value. For
            // example, "3.5" shows three and a half stars.
            videoFileRating.setRating(Float.parseFloat(video_Rating));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The user's own rating stays 0 until getMyRating fills it in for a logged-in user.
        appRatingBar.setRating(0);

        // Runs after the extras are read, since the event uses the title and videoUrl.
        TrackVideoEvent();
    }

    // track video clicks in google analytics
    public void TrackVideoEvent() {
        ((TelvoVanApplication) getApplication()).getTracker(
                TelvoVanApplication.TrackerName.APP_TRACKER)
                .send(new HitBuilders.EventBuilder()
                .setCategory("Video")
                .setAction(video_tittle)
                .setLabel(videoUrl())
                .build());

        // The same title and URL are also logged to Firebase as a "Video" event under the keys
        // video_title and video_url.
        FirebaseAnalytics firebaseAnalytics = getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("video_title", video_tittle);
        bundle.putString("video_url", videoUrl());
        firebaseAnalytics.logEvent("Video", bundle);
    }

    /** The video_url extra; without it, the server's video file named by the embed id. */
    public String videoUrl() {
        // isEmpty is true for null and for "", so both fall through to the built URL.
        if (!TextUtils.isEmpty(video_url)) {
            return video_url;
        }
        try {
            // Because the relative path starts with "/", it replaces any path in BASE_URL and
            // keeps only its scheme, host and port; for example, embed id "abc" gives that host's
            // /media/video/abc.mp4.
            return new URL(new URL(AppConstants.BASE_URL), "/media/video/" + video_embed_id + ".mp4").toString();
        } catch (Exception e) {
            // Returns null when BASE_URL cannot be parsed as a URL.
            return null;
        }
    }

    private void playVideo() {
        // Connectivity is checked again at play time. When offline, nothing is loaded, and
        // isViewUpadated stays raised for a later call.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            MediaController mediaController = new MediaController(ctx);
            // Anchored to the video view so the playback controls appear over it.
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(Uri.parse(videoUrl()));
            videoView.requestFocus();
            // VideoView can be started before the stream is prepared; it begins playing once it is
            // ready.
            videoView.start();
            // The view is counted once per screen, on the first start.
            if (isViewUpadated) {
                onViewCountUpdated();
                isViewUpadated = false;
            }
        } else {
            dialog.NoInternetConnection(ctx);
        }
    }

    /**
     * Reads the video host's count for the embed id, which counts this watch, shows it and
     * stores it on the server through updateVideo.
     */
    private void onViewCountUpdated() {
        RestClient.get().getyoutubeviews(video_embed_id, new Callback<YoutubePojo>() {
            @Override
            public void success(YoutubePojo youtubePojo, Response response) {
                // A null reply, object or count surfaces as a NullPointerException and is only
                // logged, leaving the count from the extra on screen.
                try {
                    if (youtubePojo.getStatus().equalsIgnoreCase("true")) {
                        final String viewCount = youtubePojo.getObject().getViewCount();
                        txt_noOfViews.setText(viewCount);
                        // The update's outcome is only printed; nothing on the screen depends on
                        // it.
                        RestClient.get().updateVideo(viewCount, video_embed_id, new Callback<BasePojo>() {
                            @Override
                            public void success(BasePojo videoPost, Response response) {
                                System.out.println("xxxSuccess");
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                System.out.println("xxxfail");
                            }
                        });
                    }
                } catch (NullPointerException npe) {
                    Log.e("TAG1", String.valueOf(npe.getMessage()));
                }
            }

            // On failure, the count from the extra stays shown.
            @Override
            public void failure(RetrofitError retrofitError) {
            }
        });
    }

    /**
     * A logged-in user gets the favourite state from the server, a guest from the
     * video_IsFavourite extra.
     */
    public void setVideoFavourite() {
        // The userId loaded here is the value onCreate checks before getMyRating.
        userId = preference.getString("user_id");
        if (!userId.equalsIgnoreCase("")) {
            RestClient.get().getVideoFav(video_id, userId, new Callback<IsFavDetailPojo>() {

                @Override
                public void success(IsFavDetailPojo isFav, Response response) {
                    // A status other than "true", or a failed request, leaves the icon as the
                    // layout set it.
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
            // Putting the literal first means a missing extra shows the not-favourite icon instead
            // of throwing.
            if ("true".equalsIgnoreCase(video_IsFavourite)) {
                favourite.setImageResource(R.drawable.fav_selected_selector);
            } else {
                favourite.setImageResource(R.drawable.audio_vedio_favourite);
            }
        }
    }

    private void setOnClickListner() {
        // One listener is shared by the comment-count text and the comment icon.
        OnClickListener showComments = new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    commentSection();
                } else {
                    dialog.NoInternetConnection(ctx);
                }
            }
        };
        no_of_comments.setOnClickListener(showComments);
        comment.setOnClickListener(showComments);

        // fav btn
        favourite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only the latest guest action is replayed in onResume after login.
                preference.setString("setrating", "");
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    // The favourite tap decides login by the User_logined flag; the rating tap
                    // below decides it by a non-empty user_id.
                    if (preference.getBoolean("User_logined")) {
                        setFavouriteVideo();
                    } else {
                        // Set before the login dialog so onResume can replay this tap once a
                        // user_id exists.
                        preference.setString("setfavorite", "true");
                        String message = getString(R.string.login_msg_video);
                        String tittle = getString(R.string.login_tittle);
                        dialog.LoginInAndGoBack(ctx, tittle, message);
                    }
                } else {
                    dialog.NoInternetConnection(ctx);
                }
            }
        });
        rating_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                preference.setString("setfavorite", "");
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    // Reloaded so that a login made since onCreate is seen.
                    userId = preference.getString("user_id");
                    if (!userId.equalsIgnoreCase("")) {
                        rating();
                    } else {
                        preference.setString("setrating", "true");
                        String message = getString(R.string.login_msg_rate_video);
                        String tittle = getString(R.string.login_tittle);
                        dialog.LoginInAndGoBack(ctx, tittle, message);
                    }
                } else {
                    dialog.NoInternetConnection(ctx);
                }
            }
        });
    }

    /**
     * Pre-fills the dialog with the user's current rating; OK submits only a non-zero value.
     */
    public void rating() {
        final Dialog dialogLogout;
        // A full-screen translucent dialog without a title bar.
        dialogLogout = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar);
        dialogLogout.setContentView(R.layout.rating_bar_dialog);
        final RatingBar rating = ((RatingBar) dialogLogout.findViewById(R.id.appRatingBarDialog));
        TextView dialog_header = (TextView) dialogLogout.findViewById(R.id.dialog_header);
        ImageView dialog_header_cross = (ImageView) dialogLogout.findViewById(R.id.dialog_header_cross);
        Button yes = (Button) dialogLogout.findViewById(R.id.btn_yes_exit);
        Button no = (Button) dialogLogout.findViewById(R.id.btn_no_exit);

        rating.setRating(appRatingBar.getRating());
        dialog_header.setVisibility(View.VISIBLE);
        dialog_header.setText("Your Rating");
        yes.setText("OK");
        no.setText("CANCEL");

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
                preference.setString("setrating", "");
                // A rating of 0 means no star was chosen, so the toast shows and nothing is sent;
                // for example, 2.5 is sent as 2.5.
                if (rating.getRating() != 0) {
                    ratingVideo(rating.getRating());
                } else {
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
     * On a "true" status the server returns the new overall rating of the video; the user's own
     * bar is refreshed through getMyRating.
     */
    private void ratingVideo(float rate) {
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            // The loading dialog stays up until the server replies or the request fails.
            final ProgressDialog d = TelvoVanDialogs.showLoading(this);
            d.setCanceledOnTouchOutside(false);
            userId = preference.getString("user_id");
            String session = preference.getString("session");
            RestClient.get().videoRate(video_id, rate, session, userId, new Callback<RatingPojo>() {
                @Override
                public void success(RatingPojo videoPojo, Response response) {
                    d.dismiss();
                    try {
                        if (videoPojo.getStatus().equalsIgnoreCase("true")) {
                            // The overall rating comes back as a string and is parsed into the
                            // bar; a null in the reply path is caught below.
                            videoFileRating.setRating(Float.parseFloat(videoPojo.getObject().getVideoRating()));
                        }
                        // Runs whatever the status, so the user's bar reflects what the server
                        // holds even after a rejected rating.
                        getMyRating();
                        Toast.makeText(ctx, videoPojo.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (NullPointerException e) {
                        System.out.println(e);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    d.dismiss();
                }
            });
        } else {
            dialog.NoInternetConnection(ctx);
        }
    }

    private void getMyRating() {
        // When offline this returns silently, with no dialog, unlike the other requests.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            userId = preference.getString("user_id");
            String session = preference.getString("session");
            RestClient.get().getMyRatings("video", video_id, session, userId, new Callback<RatingPojo>() {
                @Override
                public void success(final RatingPojo videoPojo, Response response) {
                    try {
                        if (videoPojo.getStatus().equalsIgnoreCase("true")) {
                            myRating = videoPojo.getObject().getRate_Value();
                            // For example, a rate value of "4" fills four stars.
                            appRatingBar.setRating(Float.parseFloat(myRating));
                        }
                    } catch (NullPointerException npe) {

                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                }
            });
        }
    }

    /** Shows the comment list (newest first) in the comment dialog and the count on the screen. */
    private void showComments(YoutubeCommentPojo commentPojo, ListView comments_list, TextView comment_count) {
        // A status other than "true", or a null object, becomes an empty list, so the count shows
        // 0.
        videoCommentInfo = commentPojo.getStatus().equalsIgnoreCase("true") && commentPojo.getObject() != null
                ? commentPojo.getObject() : new ArrayList<YouTubeCommentDetailPojo>();
        // The list is reversed in place, so a reply of [a, b, c] is shown as c, b, a.
        Collections.reverse(videoCommentInfo);
        no_of_comments.setText("Comments (" + videoCommentInfo.size() + ")");
        // getVideoComments passes no list, and then only the screen's count is updated.
        if (comments_list != null) {
            comment_count.setText("Comments" + "(" + videoCommentInfo.size() + ")");
            mAdapter = new AudioCommentAdapter(ctx, videoCommentInfo);
            // The comment adapter is wrapped by adapter together with CommentFeedCard.BUILDER, and
            // the list shows the wrapped StreamAdAdapter that adAdapter keeps.
            adAdapter = adapter(mAdapter, CommentFeedCard.BUILDER, ctx);
            comments_list.setAdapter(adAdapter);
        }
    }

    public void commentSection() {
        final ListView comments_list;
        final TextView comment_count;
        final EditText write_comment;
        final TextView error_text;
        final ProgressBar progress;
        Button post;
        final Dialog dialogLogout;

        dialogLogout = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar);
        dialogLogout.setContentView(R.layout.custom_comments_layout);

        TextView dialog_header = (TextView) dialogLogout.findViewById(R.id.dialog_header);
        comments_list = (ListView) dialogLogout.findViewById(R.id.comments_list);
        comment_count = (TextView) dialogLogout.findViewById(R.id.comment_count);
        write_comment = (EditText) dialogLogout.findViewById(R.id.write_comment);
        error_text = (TextView) dialogLogout.findViewById(R.id.error_text);
        progress = (ProgressBar) dialogLogout.findViewById(R.id.progres);

        post = (Button) dialogLogout.findViewById(R.id.post);
        Button cancel = (Button) dialogLogout.findViewById(R.id.cancel);
        dialog_header.setVisibility(View.VISIBLE);
        dialog_header.setText("COMMENT");
        cancel.setText("CANCEL");

        // Reuses the list loaded on open when it has comments, else fetches it here.
        if (videoCommentInfo.size() > 0) {
            comment_count.setText("Comments" + "(" + videoCommentInfo.size() + ")");
            mAdapter = new AudioCommentAdapter(ctx, videoCommentInfo);
            adAdapter = adapter(mAdapter, CommentFeedCard.BUILDER, ctx);
            comments_list.setAdapter(adAdapter);
        } else {
            // While loading, the progress bar shows and the list is hidden.
            progress.setVisibility(View.VISIBLE);
            comments_list.setVisibility(View.GONE);
            RestClient.get().getyoutubecomment(video_embed_id, video_id, new Callback<YoutubeCommentPojo>() {
                @Override
                public void success(YoutubeCommentPojo commentPojo, Response response) {
                    showComments(commentPojo, comments_list, comment_count);
                    progress.setVisibility(View.GONE);
                    // A list that is still empty after loading shows error_text in place of the
                    // list.
                    boolean none = videoCommentInfo.size() == 0;
                    error_text.setVisibility(none ? View.VISIBLE : View.GONE);
                    comments_list.setVisibility(none ? View.GONE : View.VISIBLE);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    progress.setVisibility(View.GONE);
                    // On failure the list stays hidden and error_text shows.
                    error_text.setVisibility(View.VISIBLE);
                }
            });
        }

        // Any scroll of the comment list hides the keyboard, so it does not cover the list.
        comments_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(write_comment.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        post.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden on every tap, before any of the checks.
                imm.hideSoftInputFromWindow(write_comment.getWindowToken(), 0);
                // Trimming makes a comment of only spaces count as empty.
                String comment = write_comment.getText().toString().trim();
                isInternetPresent = cd.isConnectingToInternet();
                if (!isInternetPresent) {
                    dialog.NoInternetConnection(ctx);
                    return;
                }
                // Login is checked before content, as for audio.
                userId = preference.getString("user_id");
                String session = preference.getString("session");
                if (userId.equalsIgnoreCase("")) {
                    dialog.LoginInAndGoBack(ctx, getString(R.string.login_tittle), getString(R.string.login_forVideo_comment));
                } else if (comment.length() == 0) {
                    dialog.Error(ctx, getString(R.string.error), getString(R.string.Comment_proper));
                } else {
                    RestClient.get().setVideoComment(video_id, userId, session, comment, new Callback<BasePojo>() {
                        @Override
                        public void success(BasePojo basePojo, Response response) {
                            // On a rejected post, the server's message is shown and the typed text
                            // is kept.
                            if (!basePojo.getStatus().equalsIgnoreCase("true")) {
                                Toast.makeText(ctx, basePojo.getMessage(), Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The loading dialog covers only the refetch that follows an accepted
                            // post.
                            final ProgressDialog d = TelvoVanDialogs.showLoading(ctx);
                            d.setCanceledOnTouchOutside(false);
                            // The whole list is fetched again, so the new comment shows in
                            // server order.
                            RestClient.get().getyoutubecomment(video_embed_id, video_id, new Callback<YoutubeCommentPojo>() {
                                @Override
                                public void success(YoutubeCommentPojo commentPojo, Response response) {
                                    d.dismiss();
                                    // The typed text is cleared only once the refetch succeeds; if
                                    // it fails, the text stays.
                                    write_comment.setText("");
                                    showComments(commentPojo, comments_list, comment_count);
                                    error_text.setVisibility(View.GONE);
                                    comments_list.setVisibility(View.VISIBLE);
                                    Toast.makeText(ctx, "Comment Posted Successfully ", Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {
                                    d.dismiss();
                                }
                            });
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            // A failed post is only logged; the user sees no message.
                            Log.e("TAG15", String.valueOf(retrofitError.getMessage()));
                        }
                    });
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
    }

    /** Loads the comments on open for the count; commentSection reuses the list. */
    public void getVideoComments() {
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            // The small progress bar shows until the reply or the failure.
            cmtProgress.setVisibility(View.VISIBLE);
            RestClient.get().getyoutubecomment(video_embed_id, video_id, new Callback<YoutubeCommentPojo>() {
                @Override
                public void success(YoutubeCommentPojo commentPojo, Response response) {
                    showComments(commentPojo, null, null);
                    cmtProgress.setVisibility(View.GONE);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    cmtProgress.setVisibility(View.GONE);
                }
            });
        } else {
            dialog.NoInternetConnection(ctx);
        }
    }

    /**
     * The server toggles the favourite; the icon follows its reply text.
     */
    private void setFavouriteVideo() {
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            final ProgressDialog d = TelvoVanDialogs.showLoading(VideoPlayerActivity.this);
            d.setCanceledOnTouchOutside(false);
            userId = preference.getString("user_id");
            String session = preference.getString("session");
            RestClient.get().favoriteVideo(video_id, session, userId, new Callback<BasePojo>() {
                @Override
                public void success(BasePojo videofavpojo, Response response) {
                    d.dismiss();
                    // The icon follows an exact, case-insensitive match of the reply message
                    // against these two sentences; any other message leaves the icon unchanged and
                    // is only toasted.
                    if (videofavpojo.getMessage().equalsIgnoreCase("This video has been added to your favorites.")) {
                        favourite.setImageResource(R.drawable.fav_selected_selector);
                    } else if (videofavpojo.getMessage().equalsIgnoreCase("This video has been removed from your favorites.")) {
                        favourite.setImageResource(R.drawable.audio_vedio_favourite);
                    }
                    Toast.makeText(ctx, videofavpojo.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    d.dismiss();
                }
            });
        } else {
            dialog.NoInternetConnection(ctx);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Privito.onActivityPaused(this);
        // The position is saved only while playing. For example, a pause at 42000 ms resumes at
        // 42000 ms, while a video already paused keeps stopPosition at 0 and is not restarted.
        if (videoView.isPlaying()) {
            stopPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConstants.click_position = 1;
        Privito.onActivityResumed(this);
        if (stopPosition > 0) {
            videoView.seekTo(stopPosition);
            videoView.start();
            // Reset so that a later resume without a new pause does not seek again.
            stopPosition = 0;
        }

        // A guest's rate or favourite tap that led to a login is replayed once on return.
        if (!preference.getString("setrating").equalsIgnoreCase("") && !preference.getString("user_id").equals("")) {
            preference.setString("setrating", "");
            // The rating tap is replayed by reopening the dialog, while the favourite tap is
            // replayed by toggling directly.
            rating();
        }
        if (!preference.getString("setfavorite").equalsIgnoreCase("") && !preference.getString("user_id").equals("")) {
            preference.setString("setfavorite", "");
            setFavouriteVideo();
        }
    }

    @Override
    public void onBackPressed() {
        // Playback is stopped before leaving, on both branches.
        videoView.stopPlayback();
        // Opened from a notification, back leads to PlayTelvoVanActivity.
        if ("notification".equalsIgnoreCase(from)) {
            Intent intent = new Intent(ctx, PlayTelvoVanActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // An exception from clearApplicationData is printed and does not interrupt onDestroy.
            clearApplicationData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
