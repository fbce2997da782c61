/*
 * Shows a paged, sortable list of audio items fetched over REST in a ListView with
 * pull-to-refresh, wrapped in an ad adapter. The first page is requested either from onCreateView
 * or from setUserVisibleHint, depending on which one runs while the tab is visible and the list is
 * empty. Logged-in users get the endpoints that also take their user id. Each successful response
 * either replaces audioInfos when it is empty or appends to it, then setAdapter rebuilds the
 * adapter chain and re-attaches the endless-scroll listener. Spinner selection and pull-to-refresh
 * reset the list and the shared offset start through clearlist, load-more advances start by one
 * page, and all three reach the server through sortData.
 */
package com.telvovan.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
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
import com.telvovan.ui.activity.PlayTelvoVanActivity;
import com.telvovan.ui.adapter.AudioListAdapter;
import com.telvovan.ui.adapter.DummyAdapter;
import com.telvovan.ui.feeds.FeedCard;
import com.telvovan.ui.model.RestClient;
import com.telvovan.ui.pojo.AudioInfoDetailPojo;
import com.telvovan.ui.pojo.AudiosInfoPojo;
import com.telvovan.ui.utils.AppConstants;
import com.telvovan.ui.utils.ConnectionDetector;
import com.telvovan.ui.utils.EndlessScrollListener;
import com.telvovan.ui.utils.TelvoVanDialogs;
import com.telvovan.ui.utils.Preferences;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AudioListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    ListView lv;
    public CustomDialogActivity dialog;
    ArrayList<AudioInfoDetailPojo> audioInfos;
    private View view;
    public AudioListAdapter audioListAdapter;
    /**
     * Set in init and again only in onRefresh. Every request method does nothing while it is
     * false, so a tab opened offline stays empty until a pull-to-refresh finds a connection.
     */
    private Boolean isInternetPresent = false;
    private ConnectionDetector cd;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Preferences preference;
    Spinner sortBy;
    /**
     * Written by setUserVisibleHint. onCreateView loads only when fragmentVisible is true and
     * fragmentResume is false, meaning the tab became visible before its view existed.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    private PlayTelvoVanActivity ctx;
    String userId;
    private boolean first_time = false;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Item offset of the next page, not a page number. Load-more adds AppConstants.LIMIT,
     * clearlist resets it to 0, and it is sent as the page argument of each request.
     */
    int start = 0;
    /**
     * Last label read from sortBy; sortingData maps it to the server's sort key.
     */
    String spinner;

    /**
     * Holds the ad-wrapping adapter. onCreateView first builds one around a DummyAdapter, and
     * setAdapter replaces it with one around the current AudioListAdapter that lv displays.
     */
    @Nullable
    private StreamAdAdapter adAdapter;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public AudioListFragment() {


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.video_list_fragment_layout, container, false);
        // The cast assumes the host is PlayTelvoVanActivity; any other host throws
        // ClassCastException here.
        ctx = (PlayTelvoVanActivity)

                getActivity();

        audioInfos = new ArrayList<>();
        preference = Preferences.getInstance(getActivity());
        dialog = new CustomDialogActivity();

        setOnClickListner();
        userId = preference.getString("user_id");
        System.out.println("userId" + userId);
        // init must come before setSpinnerAdapter and the load below, because it finds lv, sortBy
        // and the refresh layout and sets the isInternetPresent flag that the load checks.
        init();

        setSpinnerAdapter();

        // Loads here only when setUserVisibleHint(true) ran before the view existed
        // (fragmentVisible true, fragmentResume false). Otherwise the first load is left to
        // setUserVisibleHint once the fragment is resumed.
        if (fragmentResume == false && fragmentVisible && audioInfos != null && audioInfos.size() == 0 && isInternetPresent) {

            if (preference.getBoolean("User_logined")) {
                setapi(userId, start);

                System.out.println("userId" + userId);

            } else {
                    // Guest users get the unsorted list at item offset start, which is 0 on a
                    // fresh view.
                    setapi(start, 0);


            }
        }

        adAdapter = BaseActivity.adapter(new DummyAdapter(), FeedCard.BUILDER, getActivity());


        return view;
    }

    /**
     * The pager can call this before onCreateView, which is why ctx is null-checked. The first
     * branch loads directly when the tab becomes visible while already resumed with an empty list,
     * and it sets fragmentResume so that onCreateView will not load again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        if (ctx != null) {
            ctx.hideSoftKeyboard();
        }


        if (isVisibleToUser && isResumed() && audioInfos != null && audioInfos.size() == 0) {
            fragmentResume = true;
            fragmentVisible = false;
            fragmentOnCreated = true;

            if (preference.getBoolean("User_logined")) {
                setapi(userId, start);

                System.out.println("userId" + userId);
            } else {
                setapi(start, 0);


            }
        } else if (isVisibleToUser) {
            // Visible but not yet resumed: the flags leave the first load to onCreateView.
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;
        } else if (!isVisibleToUser && fragmentOnCreated) {
            // Hidden after the view was created: both flags are cleared, so a later onCreateView
            // loads only if the tab is shown again first.
            fragmentVisible = false;
            fragmentResume = false;
        }
    }


    /**
     * Connectivity is sampled once here, and the value is reused by every request until onRefresh
     * checks again.
     */
    private void init() {

        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();

        lv = view.findViewById(R.id.audioVideoList);
        sortBy = view.findViewById(R.id.sortBySpinner);
        swipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

    }




    /**
     * Guest request for one page sorted by SortKey ('most_rated', 'most_viewed', or '' for
     * latest), where page is the item offset. A progress dialog that cannot be dismissed by
     * touching outside it stays up until the callback fires. The pull-to-refresh spinner is
     * stopped because the dialog takes over.
     */
    private void setSortedApi(int page, String SortKey) {
        if (isInternetPresent) {
            try {

                final ProgressDialog progressDialog = TelvoVanDialogs.showLoading(getActivity());
                swipeRefreshLayout.setRefreshing(false);
                progressDialog.setCanceledOnTouchOutside(false);
                RestClient.get().getSortedAudiolist(String.valueOf(page), String.valueOf(AppConstants.LIMIT), SortKey, new Callback<AudiosInfoPojo>() {
                    @Override
                    public void success(AudiosInfoPojo pojo, Response response) {
                        try {
                            try {
                                if (pojo.getStatus().equalsIgnoreCase("true")) {
                                    if (pojo != null) {
                                        // An empty list means a fresh load after clearlist or on
                                        // first open, so the response list is adopted as is.
                                        // Otherwise it is a load-more page added at the end; for
                                        // example, 20 shown plus 20 returned gives 40.
                                        if(audioInfos.size()>0){
                                            audioInfos.addAll(pojo.getObject());
                                        }
                                        else{
                                            audioInfos = pojo.getObject();
                                        }
                                        progressDialog.dismiss();
                                        if (audioInfos != null) {

                                            // setAdapter builds a new AudioListAdapter over the
                                            // current audioInfos and keeps the scroll position, so
                                            // appended rows appear below the rows already seen.
                                            setAdapter();
                                            audioListAdapter.notifyDataSetChanged();
                                        }

                                    } else {
                                        Toast.makeText(getActivity(), "No Video Found", Toast.LENGTH_LONG).show();
                                        progressDialog.dismiss();
                                    }

                                } else {
                                    progressDialog.dismiss();
                                }
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        } catch (NullPointerException e) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        progressDialog.dismiss();
                    }


                });
            } catch (Exception e) {
                System.out.println("Exception in VLF " + e);
            }
        }
    }

    /**
     * Same flow as the guest overload, but it calls the other endpoint with useID added to the
     * request.
     */
    private void setSortedApi(String useID,int page, String SortKey) {
        if (isInternetPresent) {
            try {

                final ProgressDialog progressDialog = TelvoVanDialogs.showLoading(getActivity());
                swipeRefreshLayout.setRefreshing(false);
                progressDialog.setCanceledOnTouchOutside(false);
                RestClient.get().getSortedAudiolistOnWatched(String.valueOf(page), String.valueOf(AppConstants.LIMIT),SortKey, useID, new Callback<AudiosInfoPojo>() {
                    @Override
                    public void success(AudiosInfoPojo pojo, Response response) {
                        try {
                            try {
                                if (pojo.getStatus().equalsIgnoreCase("true")) {
                                    if (pojo != null) {
                                        if(audioInfos.size()>0){
                                            audioInfos.addAll(pojo.getObject());
                                        }
                                        else {
                                            audioInfos = pojo.getObject();
                                        }
                                        progressDialog.dismiss();
                                        if (audioInfos != null) {
                                            setAdapter();

                                        }
                                    } else {
                                        Toast.makeText(getActivity(), "No Video Found", Toast.LENGTH_LONG).show();
                                        progressDialog.dismiss();
                                    }

                                } else {
                                    progressDialog.dismiss();
                                }
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        } catch (NullPointerException e) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        progressDialog.dismiss();
                    }


                });
            } catch (Exception e) {
                System.out.println("Exception in VLF " + e);
            }
        }
    }

    /**
     * Guest unsorted load at item offset page. The success path merges rows the same way as the
     * sorted loaders.
     */
    private void setapi(int page, int endPage) {

        if (isInternetPresent) {
            try {

                final ProgressDialog progressDialog = TelvoVanDialogs.showLoading(getActivity());
                swipeRefreshLayout.setRefreshing(false);
                progressDialog.setCanceledOnTouchOutside(false);
                RestClient.get().getAudiolist(String.valueOf(page), String.valueOf(AppConstants.LIMIT), new Callback<AudiosInfoPojo>() {
                    @Override
                    public void success(AudiosInfoPojo pojo, Response response) {
                        try {
                            try {
                                if (pojo.getStatus().equalsIgnoreCase("true")) {
                                    if (pojo != null) {
                                        if(audioInfos.size()>0){
                                            audioInfos.addAll(pojo.getObject());
                                        }
                                        else {
                                            audioInfos = pojo.getObject();
                                        }
                                        progressDialog.dismiss();
                                        if (audioInfos != null) {
                                                setAdapter();

                                        }
                                    }
                                } else {
                                    progressDialog.dismiss();
                                }
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        try {
                            System.out.println("xxxxfail");
                            try {
                                progressDialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                });
            } catch (NullPointerException e) {
                System.out.println("Exception in ALF " + e);
            }

        }
    }

    /**
     * Logged-in unsorted load; endPage is the value sent as the page offset, and callers pass
     * start. It checks pojo for null before reading its status, and it dismisses the dialog only
     * after setAdapter.
     */
    private void setapi(String userId, int endPage) {

        if (isInternetPresent) {
            final ProgressDialog progressDialog = TelvoVanDialogs.showLoading(getActivity());
            swipeRefreshLayout.setRefreshing(false);
            progressDialog.setCanceledOnTouchOutside(false);
            RestClient.get().getWatchedAudiolist(String.valueOf(endPage), String.valueOf(AppConstants.LIMIT), userId, new Callback<AudiosInfoPojo>() {
                @Override
                public void success(AudiosInfoPojo pojo, Response response) {
                    if (pojo != null && "true".equalsIgnoreCase(pojo.getStatus())) {
                        if (pojo != null) {
                            try {
                                if (audioInfos.size() > 0) {
                                    audioInfos.addAll(pojo.getObject());
                                } else {
                                    audioInfos = pojo.getObject();
                                }
                                if (audioInfos != null) {
                                    setAdapter();
                                }
                                progressDialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            Toast.makeText(getActivity(), "No Video Found", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }
                    else
                    {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    progressDialog.dismiss();
                }

            });

        }
    }

    /**
     * Called after every successful response. It wraps a fresh AudioListAdapter in the ad adapter,
     * swaps it into lv and installs a new EndlessScrollListener in place of the previous one.
     * Exceptions are only printed, so a failure before lv.setAdapter leaves the old adapter
     * showing.
     */
    private void setAdapter() {

        try{
        audioListAdapter = new AudioListAdapter(getActivity(), audioInfos);
        // keep the scroll position across the adapter swap
        Parcelable state = lv.onSaveInstanceState();
        adAdapter = BaseActivity.adapter(audioListAdapter, FeedCard.BUILDER, getActivity());
            lv.setAdapter(adAdapter);
            lv.onRestoreInstanceState(state);

        // onLoadMore hides the keyboard and then requests the next page through
        // customLoadMoreDataFromApi, which uses the current sort label.
        lv.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page) {
                InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(view.getWindowToken(), 0);
                customLoadMoreDataFromApi();

                return true;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The scrollState callback's view parameter hides the field, so the fragment's
                // root view is reached through AudioListFragment.this.
                im.hideSoftInputFromWindow(AudioListFragment.this.view.getWindowToken(), 0);
            }


        });


    }catch(Exception e){
            System.out.println("Exception in ALF setAdapter() "+e);
        }
    }
    /**
     * Advances the offset by one page (LIMIT) and requests with the current spinner label, e.g. 0 → 20 → 40.
     */
    public void customLoadMoreDataFromApi() {
        start = start + AppConstants.LIMIT;
        // The label is read again so that the next page keeps the same order as the pages already
        // shown.
        spinner=sortBy.getSelectedItem().toString();
        sortingData(spinner, start);


    }
    @Override
    public void onRefresh() {
        // A refresh reloads only when the first visible row is the top one; pulled while scrolled
        // down, no request is made.
        int position = lv.getFirstVisiblePosition();
        System.out.println("position" + position);
        // This is the only place connectivity is checked again after init.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            if (position == 0) {
                swipeRefreshLayout.setRefreshing(true);
                // Emptying the list and resetting the offset makes the response replace it
                // instead of appending, and paging start again from the first page.
                clearlist();
                spinner=sortBy.getSelectedItem().toString();
                sortingData(spinner, 0);
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }

    }



    /**
     * Each recognised selection clears the list and reloads from offset 0 with the matching sort
     * key. A label that is none of the three, such as 'Sort by', triggers no load here, although
     * sortingData treats 'Sort by' as latest.
     */
    private void setSpinnerAdapter() {
        sortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    spinner = sortBy.getSelectedItem().toString();
                    System.out.println("spinner:" + spinner);

                    if (spinner.equalsIgnoreCase("Highest Rated")) {
                        clearlist();
                        sortData("most_rated",0);
                    }
                    if (spinner.equalsIgnoreCase("Latest Updated")) {
                        clearlist();
                        sortData("",0);
                    }
                    if (spinner.equalsIgnoreCase("Most Viewed")) {
                        clearlist();
                        sortData("most_viewed",0);
                    }

                } catch (NullPointerException e) {
                    System.out.println("Exception in spinner " + e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * The user id is read again from preferences on each call, so the request reflects the current
     * login.
     */
    public void sortData(String spinner, int start){
        if (preference.getBoolean("User_logined")) {
            userId = preference.getString("user_id");
            setSortedApi(userId,start ,spinner);
        } else {
            setSortedApi(start,spinner);
        }
    }

    /**
     * Maps a spinner label to a sort key; both 'Latest Updated' and 'Sort by' map to the empty
     * key. The labels are distinct, so at most one of the independent ifs matches, and an unknown
     * label makes no request.
     */
    public void sortingData(String spinner, int start) {
        if (spinner.equalsIgnoreCase("Highest Rated")) {
           sortData("most_rated",start);
        }
        if (spinner.equalsIgnoreCase("Latest Updated")||spinner.equalsIgnoreCase("Sort by")) {
           sortData("",start);
        }
        if (spinner.equalsIgnoreCase("Most Viewed")) {
            sortData("most_viewed",start);
        }

    }
    /**
     * Scrolls to the top and empties audioInfos in place so the adapter shows no rows, then resets
     * start to 0. The next response then replaces the list instead of being appended.
     */
    public void clearlist() {
        lv.setSelectionAfterHeaderView();
        audioInfos.clear();
        if (audioListAdapter != null) {
            audioListAdapter.notifyDataSetChanged();
        }
        start = 0;


    }


    private void setOnClickListner() {
    }


}
