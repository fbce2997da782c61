/*
 * Shows a paged, sortable list of videos from the server, with pull-to-refresh, endless scrolling
 * and an ad-wrapping list adapter. onCreateView reads the stored user id and runs init, which
 * takes a connectivity snapshot. It then wires the sort spinner and requests the first page.
 * sortData sends the request that carries the user id when the login flag is set, and each
 * successful response adds to videoInfos before setAdapter rebuilds the list adapter. The offset
 * in start grows by AppConstants.LIMIT on each load-more, and clearlist resets it to 0.
 * isInternetPresent is only refreshed in init and onRefresh, and the request methods send nothing
 * while it is false.
 */
package com.telvovan.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.privito.sdk.banner.StreamAdAdapter;
import com.telvovan.ui.R;
import com.telvovan.ui.activity.BaseActivity;
import com.telvovan.ui.activity.CustomDialogActivity;
import com.telvovan.ui.adapter.DummyAdapter;
import com.telvovan.ui.adapter.VideoListAdapter;
import com.telvovan.ui.feeds.FeedCard;
import com.telvovan.ui.model.RestClient;
import com.telvovan.ui.pojo.VideoInfoDetailPojo;
import com.telvovan.ui.pojo.VideoInfoPojo;
import com.telvovan.ui.utils.AppConstants;
import com.telvovan.ui.utils.ConnectionDetector;
import com.telvovan.ui.utils.EndlessScrollListener;
import com.telvovan.ui.utils.TelvoVanDialogs;
import com.telvovan.ui.utils.Preferences;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registers itself as the swipe layout's refresh listener in init, so onRefresh runs when the user
 * pulls down.
 */
public class VideoListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    public CustomDialogActivity dialog;

    private SwipeRefreshLayout swipeRefreshLayout;
    private VideoListAdapter videoListAdapter;
    /**
     * Backing list for VideoListAdapter: an empty server result is replaced by the response's list
     * object, later pages are appended to it, and clearlist empties it in place.
     */
    private ArrayList<VideoInfoDetailPojo> videoInfos;
    /**
     * Boxed Boolean that starts false and is unboxed in each if check; a request is only sent
     * while it is true.
     */
    private Boolean isInternetPresent = false;
    private ConnectionDetector cd;
    private Spinner sortBy;
    /**
     * Label text of the selected spinner item, matched case-insensitively against fixed labels to
     * pick the sort_by value.
     */
    private String spinner;
    private ListView lv;
    private View view;
    @Nullable
    private StreamAdAdapter adAdapter;
    private Preferences preference;
    /**
     * Offset sent as the "from" query parameter; e.g. with a LIMIT of 10, the third page is
     * requested with start 20.
     */
    private int start = 0;
    private int firstVisibleItem = 0;

    private String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        preference = Preferences.getInstance(getActivity());
        view = inflater.inflate(R.layout.video_list_fragment_layout, container,
                false);
        // Read here for the initial log line; sortData reads it again before each logged-in
        // request, since login may change later.
        userId = preference.getString("user_id");
        videoInfos = new ArrayList<VideoInfoDetailPojo>();
        dialog = new CustomDialogActivity();
        System.out.println("userId" + userId);
        // init must run before setSpinnerAdapter, which uses the sortBy view it finds, and before
        // the connectivity check below, which reads the flag it sets.
        init();
        setSpinnerAdapter();
        if (isInternetPresent) {
            // First page with an empty sort type, the same value sortingData uses for "Latest
            // Updated"; start is 0 on a new fragment.
            sortData("", start);
        }

        // This wrapper is not attached to the ListView; only the one built in setAdapter is.
        adAdapter = BaseActivity.adapter(new DummyAdapter(), FeedCard.BUILDER, getActivity());
        return view;
    }

    private void init() {
        cd = new ConnectionDetector(getActivity());
        // Connectivity is sampled once here; a later loss or return of network is only noticed in
        // onRefresh.
        isInternetPresent = cd.isConnectingToInternet();
        lv = view.findViewById(R.id.audioVideoList);
        sortBy = view.findViewById(R.id.sortBySpinner);
        swipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
    }


    /**
     * Anonymous request: sends from=offset, howmany=LIMIT and sort_by=sortType, and on success
     * merges the page into videoInfos and rebuilds the adapter; the callback is the only place the
     * loading dialog is closed.
     */
    private void setSortedApi(int offset, String sortType) {
        if (isInternetPresent) {
            try {
                final ProgressDialog progressDialog = TelvoVanDialogs
                        .showLoading(getActivity());
                // Stops the pull-to-refresh spinner that onRefresh turned on; the modal dialog
                // becomes the only loading indicator.
                swipeRefreshLayout.setRefreshing(false);
                progressDialog.setCanceledOnTouchOutside(false);
                RestClient.get().getSortedVideolist(String.valueOf(offset), String.valueOf(AppConstants.LIMIT), sortType,
                        new Callback<VideoInfoPojo>() {

                            @Override
                            public void success(VideoInfoPojo videoInfoPojo,
                                                Response response) {
                                try {
                                    try {
                                        // Any status text other than "true" (in any case) only
                                        // closes the dialog and leaves the list and offset as they
                                        // were.
                                        if (videoInfoPojo.getStatus().equalsIgnoreCase("true")) {
                                            if (videoInfoPojo != null) {
                                                // An empty list is replaced by the response's list,
                                                // so later appends and clearlist act on that object;
                                                // a non-empty list gets the new page appended.
                                                if (videoInfos.size() > 0) {
                                                    videoInfos
                                                            .addAll(videoInfoPojo
                                                                    .getObject());

                                                } else {
                                                    videoInfos = videoInfoPojo
                                                            .getObject();
                                                }

                                                progressDialog.dismiss();

                                                if (videoInfos != null) {
                                                    // Rebuilds the adapter from the merged list instead
                                                    // of notifying the old one, because the list
                                                    // reference may just have changed.
                                                    setAdapter();
                                                }
                                            } else {
                                                Toast.makeText(getActivity(),
                                                        "No Video Found",
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                                progressDialog.dismiss();
                                            }
                                        } else {
                                            progressDialog.dismiss();
                                        }
                                    } catch (IllegalArgumentException argumentException) {
                                        argumentException.printStackTrace();
                                    }
                                } catch (NullPointerException ignored) {
                                    ignored.printStackTrace();
                                    progressDialog.dismiss();

                                }

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                try
                                {
                                    progressDialog
                                            .dismiss();
                                }catch (IllegalArgumentException ignored)
                                {
                                    ignored.printStackTrace();

                                }
                            }

                        });
            } catch (Exception e) {
                System.out.println("Exception in VLF " + e);
            }
        }
    }

    /**
     * Same flow as the anonymous request, but it adds the UserId query parameter through
     * getSortedVideolistOnWatched, and setAdapter runs without a null check on the merged list.
     */
    private void setSortedApi(String user_id, int offset, String sortType) {
        if (isInternetPresent) {
            try {
                final ProgressDialog progressDialog = TelvoVanDialogs
                        .showLoading(getActivity());
                swipeRefreshLayout.setRefreshing(false);
                progressDialog.setCanceledOnTouchOutside(false);
                RestClient.get().getSortedVideolistOnWatched(String.valueOf(offset),
                        String.valueOf(AppConstants.LIMIT), sortType, user_id,
                        new Callback<VideoInfoPojo>() {

                            @Override
                            public void success(VideoInfoPojo videoInfoPojo,
                                                Response response) {
                                try {
                                    try {
                                        if (videoInfoPojo.getStatus().equalsIgnoreCase("true")) {
                                            if (videoInfoPojo != null) {
                                                if (videoInfos.size() > 0) {
                                                    videoInfos
                                                            .addAll(videoInfoPojo
                                                                    .getObject());

                                                } else {
                                                    videoInfos = videoInfoPojo
                                                            .getObject();
                                                }

                                                progressDialog.dismiss();

                                                setAdapter();
                                            } else {
                                                Toast.makeText(getActivity(),
                                                        "No Video Found",
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                                progressDialog.dismiss();
                                            }
                                        } else {
                                            progressDialog.dismiss();
                                        }
                                    } catch (IllegalArgumentException argumentException) {
                                        argumentException.printStackTrace();
                                    }
                                } catch (NullPointerException ignored) {
                                    ignored.printStackTrace();
                                    progressDialog.dismiss();

                                }

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                try
                                {
                                    progressDialog
                                            .dismiss();
                                }catch (IllegalArgumentException ignored)
                                {
                                    ignored.printStackTrace();

                                }
                            }

                        });
            } catch (Exception e) {
                System.out.println("Exception in VLF " + e);
            }
        }

    }

    /**
     * Rebuilds the list adapter over the current videoInfos, wraps it for ads, and registers a
     * fresh endless-scroll listener that replaces the one from the previous call.
     */
    private void setAdapter() {
        try {
            videoListAdapter = new VideoListAdapter(getActivity(), videoInfos);
            // The scroll position is saved before the adapter swap and restored after it, so
            // adding a page keeps the user's place instead of jumping to the top.
            Parcelable state = lv.onSaveInstanceState();
            adAdapter = BaseActivity.adapter(videoListAdapter, FeedCard.BUILDER, getActivity());
            lv.setAdapter(adAdapter);
            lv.onRestoreInstanceState(state);

            lv.setOnScrollListener(new EndlessScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view,
                                                 int scrollState) {
                    // Any scroll-state change hides the soft keyboard for this fragment's window.
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(VideoListFragment.this.view
                            .getWindowToken(), 0);
                }

                @Override
                public boolean onLoadMore(int page) {
                    customLoadMoreDataFromApi();

                    return true;
                }
            });
        } catch (Exception e) {
            System.out.println("Exception in VLF setAdapter()" + e);
        }
    }

    /**
     * Called from onLoadMore. It moves the offset one page forward, e.g. 0 to LIMIT, then 2×LIMIT,
     * and fetches that page under the sort currently shown in the spinner.
     */
    public void customLoadMoreDataFromApi() {
        start = start + AppConstants.LIMIT;
        spinner = sortBy.getSelectedItem().toString();

        sortingData(spinner, start);

    }

    @Override
    public void onRefresh() {
        // Reloading only from the top means the offset 0 request cannot leave the user in the
        // middle of a list that was just cleared.
        int position = lv.getFirstVisiblePosition();
        System.out.println("position" + position);
        // Connectivity is sampled again here, so a refresh can bring requests back after starting
        // offline.
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // only reload when the list is scrolled to the top
            if (position == 0) {
                swipeRefreshLayout.setRefreshing(true);
                // The list must be emptied and start reset before the offset 0 request, or the new
                // first page would be appended after the old items.
                clearlist();
                spinner = sortBy.getSelectedItem().toString();
                sortingData(spinner, 0);
            }
        }

    }

    /**
     * Each recognised label clears the list and reloads from offset 0 with its sort key. A label
     * matching none of the three, such as "Sort by", does nothing here, although sortingData maps
     * "Sort by" to the latest sort.
     */
    private void setSpinnerAdapter() {

        sortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    spinner = sortBy.getSelectedItem().toString();
                    System.out.println("spinner:" + spinner);

                    if (spinner.equalsIgnoreCase("Highest Rated")) {
                        firstVisibleItem = 0;
                        clearlist();
                        sortData("most_rated", 0);
                    }
                    if (spinner.equalsIgnoreCase("Latest Updated")) {
                        firstVisibleItem = 0;
                        clearlist();
                        sortData("", 0);
                    }
                    if (spinner.equalsIgnoreCase("Most Viewed")) {
                        firstVisibleItem = 0;
                        clearlist();
                        sortData("most_viewed", 0);
                    }
                } catch (NullPointerException e) {
                    System.out
                            .println("Exception in spinner" + e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Picks the request by the stored login flag: logged in sends UserId with the query, otherwise
     * the anonymous request is used.
     */
    public void sortData(String selectedSort, int start) {
        boolean loginstatus = preference.getBoolean("User_logined");

        // logged-in users get the list with their watch state
        if (loginstatus) {
            userId = preference.getString("user_id");

            setSortedApi(userId, start, selectedSort);
        } else {
            setSortedApi(start, selectedSort);

        }

    }

    /**
     * Maps a spinner label to a sort_by value, e.g. "Most Viewed" becomes "most_viewed"; "Latest
     * Updated" and "Sort by" both send an empty key, and an unknown label sends no request.
     */
    public void sortingData(String spinner, int start) {
        if (spinner.equalsIgnoreCase("Highest Rated")) {
            sortData("most_rated", start);
        }
        if (spinner.equalsIgnoreCase("Latest Updated")
                || spinner.equalsIgnoreCase("Sort by")) {
            sortData("", start);
        }
        if (spinner.equalsIgnoreCase("Most Viewed")) {
            sortData("most_viewed", start);
        }
    }

    /**
     * Scrolls the list back to the top, empties videoInfos in place so any adapter built over it
     * shows no rows, and resets the paging offset to 0.
     */
    public void clearlist() {
        lv.setSelectionAfterHeaderView();
        videoInfos.clear();
        if (videoListAdapter != null) {
            videoListAdapter.notifyDataSetChanged();
        }
        start = 0;
    }
}
