/*
 * Supplies a two-page search results pager with a new fragment per page. Index 0 gives video
 * results; any other index gives audio results.
 */
package com.telvovan.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telvovan.ui.fragment.SearchVideoListFragment;
import com.telvovan.ui.fragment.SearchAudioListFragment;

/**
 * Pages of the search results: 0 videos, 1 audio.
 */
public class SearchPageAdapter extends FragmentPagerAdapter {

    public SearchPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position except 0 gives the audio page, so getCount must stay in step with this
        // choice.
        return position == 0 ? new SearchVideoListFragment() : new SearchAudioListFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
