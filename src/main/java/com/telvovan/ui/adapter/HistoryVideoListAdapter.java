package com.telvovan.ui.adapter;

import android.content.Context;

import com.telvovan.ui.pojo.VideoInfoDetailPojo;

import java.util.ArrayList;

/**
 * Video rows of the history and search lists, the same as the main list's.
 */
public class HistoryVideoListAdapter extends VideoListAdapter {

    public HistoryVideoListAdapter(Context context, ArrayList<VideoInfoDetailPojo> videos) {
        super(context, videos);
    }
}
