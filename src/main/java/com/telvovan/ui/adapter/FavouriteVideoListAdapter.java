package com.telvovan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telvovan.ui.pojo.FavouriteVideoDetailInfoPojo;

import java.util.ArrayList;

/**
 * Favourite video rows: the video rows plus the star, whose click goes to the hosting activity
 * with the tags it reads (from, data = the video id, pos = the row's index).
 */
public class FavouriteVideoListAdapter extends VideoListAdapter {

    public FavouriteVideoListAdapter(Context context, ArrayList<FavouriteVideoDetailInfoPojo> videos) {
        super(context, videos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        bindStar(context, row, "video", getItem(position).getId(), position);
        return row;
    }
}
