package com.telvovan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telvovan.ui.pojo.FavouriteAudioDetailInfoPojo;

import java.util.ArrayList;

/**
 * Favourite audio rows: the audio rows plus the star, whose click goes to the hosting activity
 * with the tags it reads (from, data = the audio id, pos = the row's index).
 */
public class FavouriteAudioListAdapter extends AudioListAdapter {

    public FavouriteAudioListAdapter(Context context, ArrayList<FavouriteAudioDetailInfoPojo> audios) {
        super(context, audios);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        VideoListAdapter.bindStar(context, row, "audio", getItem(position).getId(), position);
        return row;
    }
}
