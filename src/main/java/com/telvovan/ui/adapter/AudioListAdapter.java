/*
 * Binds audio items into the shared audio/video row using VideoListAdapter's static helpers, and
 * makes each row open the audio player. A tap first asks the server to record the listen, but only
 * for a logged-in user. It then packs the item's fields into intent extras and starts the player.
 */
package com.telvovan.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telvovan.ui.R;
import com.telvovan.ui.activity.AudioPlayActivity;
import com.telvovan.ui.pojo.AudioInfoDetailPojo;

import java.util.ArrayList;

/**
 * Audio rows (image, title, views, rating, date, listened mark). A tap saves the watch for a
 * logged-in user and opens the audio player.
 */
public class AudioListAdapter extends ItemListAdapter<AudioInfoDetailPojo> {

    public AudioListAdapter(Context context, ArrayList<? extends AudioInfoDetailPojo> audios) {
        super(context, audios, R.layout.audio_video_list_item);
    }

    @Override
    protected void showItem(View row, final AudioInfoDetailPojo audio) {
        // Reuses the video row binder, so image, rating and date handling follow its rules. The
        // listened flag drives the watched mark.
        VideoListAdapter.bindRow(context, row, audio.getImagefile(), audio.getTitle(), audio.getViews(),
                audio.getRating_value(), audio.getCreated_date(), audio.isAudiowatched());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save request runs asynchronously and its result is ignored, so the player
                // opens whether or not the request succeeds.
                VideoListAdapter.saveWatch(context, audio.getId(), "audio");
                Intent intent = new Intent(context, AudioPlayActivity.class);
                // Every field goes through text(), so a null field arrives as an empty string
                // rather than a missing extra. Keep the key spellings exactly as they are, since
                // the receiving activity gets values only under these keys.
                intent.putExtra("url", VideoListAdapter.text(audio.getAudiofile()));
                intent.putExtra("audio_image", VideoListAdapter.text(audio.getImagefile()));
                intent.putExtra("audio_tittle", VideoListAdapter.text(audio.getTitle()));
                intent.putExtra("audio_desctiption", VideoListAdapter.text(audio.getDescription()));
                intent.putExtra("audio_Rating", VideoListAdapter.text(audio.getRating_value()));
                intent.putExtra("audio_IsFavourite", VideoListAdapter.text(audio.getIsFavourite()));
                intent.putExtra("audio_viewcount", VideoListAdapter.text(audio.getViews()));
                intent.putExtra("audio_id", VideoListAdapter.text(audio.getId()));
                // Tags the launch as coming from an audio row, which sets it apart from the video
                // rows' value.
                intent.putExtra("from", "rj_audio");
                context.startActivity(intent);
            }
        });
    }
}
