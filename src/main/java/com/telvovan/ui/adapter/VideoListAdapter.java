/*
 * Binds video items into the shared audio/video row. It also holds the static helpers the audio
 * and favourite adapters reuse: text() maps null to empty, bindRow fills the row's views,
 * saveWatch records a watch on the server, and bindStar sets up the star. A row tap records the
 * watch when a user is logged in, then starts the video player with the item's fields as string
 * extras.
 */
package com.telvovan.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telvovan.ui.R;
import com.telvovan.ui.activity.BaseActivity;
import com.telvovan.ui.activity.VideoPlayerActivity;
import com.telvovan.ui.model.RestClient;
import com.telvovan.ui.pojo.BasePojo;
import com.telvovan.ui.pojo.VideoInfoDetailPojo;
import com.telvovan.ui.utils.Preferences;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Video rows (thumbnail, title, views, rating, date, watched mark). A tap saves the watch for a
 * logged-in user and opens the video player.
 */
public class VideoListAdapter extends ItemListAdapter<VideoInfoDetailPojo> {

    public VideoListAdapter(Context context, ArrayList<? extends VideoInfoDetailPojo> videos) {
        super(context, videos, R.layout.audio_video_list_item);
    }

    @Override
    protected void showItem(View row, final VideoInfoDetailPojo video) {
        // The thumbnail serves as the row image, and the watched flag drives the mark.
        bindRow(context, row, video.getThumbnail(), video.getTitle(), video.getViewCount(),
                video.getRating_valye(), video.getCreated_date(), video.getVideowatched());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent and not awaited, so the player starts at once whatever its
                // outcome.
                saveWatch(context, video.getId(), "video");
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                // Every field goes through text(), so a null becomes an empty string extra. Keep
                // the key spellings as they are, since the receiving activity gets values only
                // under these keys.
                intent.putExtra("video_tittle", text(video.getTitle()));
                intent.putExtra("video_desctiption", text(video.getDescription()));
                intent.putExtra("video_Rating", text(video.getRating_valye()));
                intent.putExtra("video_IsFavourite", text(video.getIsFavourite()));
                intent.putExtra("video_embed_id", text(video.getVideo_embed_id()));
                intent.putExtra("video_viewcount", text(video.getViewCount()));
                intent.putExtra("video_id", text(video.getId()));
                intent.putExtra("video_url", text(video.getUrl()));
                intent.putExtra("from", "rj_video");
                context.startActivity(intent);
            }
        });
    }

    /**
     * Keeps null out of extras and text joins. For example, a null view count would read "null
     * views" but shows " views" instead, while "12" stays "12".
     */
    static String text(String value) {
        return value == null ? "" : value;
    }

    static void bindRow(Context context, View row, String image, String title, String views,
                        String rating, String date, boolean watched) {
        ImageView imageView = (ImageView) row.findViewById(R.id.list_image);
        // A null or empty image path skips Picasso and shows the placeholder directly. Otherwise
        // Picasso shows the placeholder until the load finishes.
        if (image != null && !image.isEmpty()) {
            Picasso.with(context).load(image).placeholder(R.mipmap.vediobig).into(imageView);
        } else {
            imageView.setImageResource(R.mipmap.vediobig);
        }
        ((TextView) row.findViewById(R.id.list_title)).setText(title);
        ((TextView) row.findViewById(R.id.list_views)).setText(text(views) + " views");
        ((TextView) row.findViewById(R.id.list_date)).setText(date == null ? "" : BaseActivity.getDateDiffString(date));
        // The rating arrives as a string. "3.5" shows three and a half stars, while null, "" or
        // any text Float.parseFloat rejects falls to the catch and shows zero.
        RatingBar ratingBar = (RatingBar) row.findViewById(R.id.list_rating);
        try {
            ratingBar.setRating(Float.parseFloat(rating));
        } catch (Exception e) {
            ratingBar.setRating(0);
        }
        // GONE rather than INVISIBLE, so an unwatched row gives the mark no space. It is set both
        // ways because rows are recycled.
        row.findViewById(R.id.list_watched).setVisibility(watched ? View.VISIBLE : View.GONE);
    }

    /**
     * Records the watch on the server for a logged-in user; the history lists read it back.
     */
    static void saveWatch(Context context, String id, String type) {
        Preferences preference = Preferences.getInstance(context);
        // Logged-out users send no request, so no watch is recorded for them.
        if (preference.getBoolean("User_logined")) {
            // The id, the stored user id, the session and the type string are sent together. The
            // callers here pass "video" or "audio" as the type.
            RestClient.get().WatchSaved(id, preference.getString("user_id"), preference.getString("session"), type,
                    new Callback<BasePojo>() {
                        // Both callbacks are empty, so a failed request is dropped silently and
                        // the row's watched mark is not updated either way.
                        @Override
                        public void success(BasePojo basePojo, Response response) {
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
        }
    }

    /**
     * Shows a favourite row's star; its click goes to the hosting activity with the tags it reads.
     */
    static void bindStar(Context context, View row, String from, String id, int position) {
        View star = row.findViewById(R.id.fav_stars);
        // bindRow never touches the star; only the favourite adapters call this method to show it.
        star.setVisibility(View.VISIBLE);
        // Tags are keyed by string resource ids, so one view can carry several values. The click
        // handler must read from, data and pos back under the same keys.
        star.setTag(R.string.from, from);
        star.setTag(R.string.data, id);
        // Stored as an Integer and rewritten on every bind, because a recycled row can move to a
        // new position.
        star.setTag(R.string.pos, position);
        // The listener is the context itself. If the hosting activity does not implement
        // OnClickListener, the star shows but does nothing when clicked.
        if (context instanceof View.OnClickListener) {
            star.setOnClickListener((View.OnClickListener) context);
        }
    }
}
