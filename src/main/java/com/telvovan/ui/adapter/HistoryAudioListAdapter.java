package com.telvovan.ui.adapter;

import android.content.Context;

import com.telvovan.ui.pojo.AudioInfoDetailPojo;

import java.util.ArrayList;

/**
 * Audio rows of the history and search lists, the same as the main list's.
 */
public class HistoryAudioListAdapter extends AudioListAdapter {

    public HistoryAudioListAdapter(Context context, ArrayList<AudioInfoDetailPojo> audios) {
        super(context, audios);
    }
}
