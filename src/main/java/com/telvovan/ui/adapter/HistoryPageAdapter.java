/*
 * Supplies a two-page history pager and builds a new fragment per page. Index 0 gives the video
 * history; any other index gives the audio history.
 */
package com.telvovan.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telvovan.ui.fragment.HistoryVideoListFragment;
import com.telvovan.ui.fragment.HistoryAudioListFragment;

/**
 * Pages of the History screen: 0 watched videos, 1 listened audio.
 */
public class HistoryPageAdapter extends FragmentPagerAdapter {

    public HistoryPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when the pager has no fragment for the page yet, so each page is built once
        // while it lives.
        return position == 0 ? new HistoryVideoListFragment() : new HistoryAudioListFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
