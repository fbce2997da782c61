/*
 * Supplies the two pages of the main play pager with a new fragment per page. Index 0 gives the
 * video list; any other index gives the audio list.
 */
package com.telvovan.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telvovan.ui.fragment.VideoListFragment;
import com.telvovan.ui.fragment.AudioListFragment;

/**
 * Pages of the Play screen: 0 the video list, 1 the audio list.
 */
public class TelvoVanPageAdapter extends FragmentPagerAdapter {

    public TelvoVanPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position except 0 gives the audio page, so getCount must stay in step with this
        // choice.
        return position == 0 ? new VideoListFragment() : new AudioListFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
