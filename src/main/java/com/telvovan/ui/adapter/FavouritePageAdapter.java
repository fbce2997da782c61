/*
 * Supplies the two pages of the favourites pager and keeps a lookup of the page fragments
 * currently attached. instantiateItem records each fragment and destroyItem drops it, so the
 * lookup follows what the pager holds. Callers reach a live page through getFragment.
 */
package com.telvovan.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.telvovan.ui.fragment.FavouriteVideoListFragment;
import com.telvovan.ui.fragment.FavouriteAudioListFragment;

/**
 * Pages of the Favourites screen: 0 favourite videos, 1 favourite audio.
 */
public class FavouritePageAdapter extends FragmentPagerAdapter {

    /**
     * Keyed by page index. It holds a fragment only between its instantiateItem and destroyItem
     * calls.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public FavouritePageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new FavouriteVideoListFragment() : new FavouriteAudioListFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment the fragment manager restored instead of a new one
        // from getItem. That is why the map is filled here and not in getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropping the entry makes getFragment return null for a page the pager has let go.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The live fragment of a page, or null while the pager hasn't made it.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
