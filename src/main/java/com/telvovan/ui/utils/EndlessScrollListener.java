package com.telvovan.ui.utils;

import android.widget.AbsListView;

/**
 * Calls onLoadMore with the next page number once the last row of the list comes into view.
 * A new page is asked for only after the list has grown since the last call.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        if (!loading && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = onLoadMore(currentPage + 1);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Returns true while the next page is being loaded.
     */
    public abstract boolean onLoadMore(int page);
}
