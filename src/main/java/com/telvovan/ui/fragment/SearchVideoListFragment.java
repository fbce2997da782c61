/*
 * Shows video search results for the text stored under AppConstants.SEARCH_TEXT. Each time
 * onCreateView builds the view, it checks connectivity and either calls setApi with offset start
 * or opens the no-internet dialog. setApi shows a blocking loader and asks RestClient for up to
 * 100 videos. On success the response list replaces videoInfos and setAdapter wraps a
 * HistoryVideoListAdapter for feed ads and attaches it to the ListView; a false status reveals the
 * no-record message instead.
 */
package com.telvovan.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privito.sdk.banner.StreamAdAdapter;
import com.telvovan.ui.R;
import com.telvovan.ui.activity.BaseActivity;
import com.telvovan.ui.activity.CustomDialogActivity;
import com.telvovan.ui.adapter.DummyAdapter;
import com.telvovan.ui.adapter.HistoryVideoListAdapter;
import com.telvovan.ui.feeds.FeedCard;
import com.telvovan.ui.model.RestClient;
import com.telvovan.ui.pojo.VideoInfoDetailPojo;
import com.telvovan.ui.pojo.VideoInfoPojo;
import com.telvovan.ui.utils.AppConstants;
import com.telvovan.ui.utils.ConnectionDetector;
import com.telvovan.ui.utils.TelvoVanDialogs;
import com.telvovan.ui.utils.Preferences;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchVideoListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    ListView lv;
    private View view;
    private Boolean isInternetPresent = false;
    private ConnectionDetector cd;

    /**
     * Replaced, not extended, by each successful response.
     */
    ArrayList<VideoInfoDetailPojo> videoInfos;
    HistoryVideoListAdapter videoListAdapter;
    public CustomDialogActivity dialog;
    TextView text_error;
    String userId;
    private Preferences preference;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the DummyAdapter wrapper until a result arrives, then the wrapper around
     * videoListAdapter.
     */
    @Nullable
    private StreamAdAdapter adAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        preference = Preferences.getInstance(getActivity());
        view = inflater.inflate(R.layout.fav_audio_video_list,
                container, false);
        videoInfos = new ArrayList<VideoInfoDetailPojo>();
        swipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        dialog = new CustomDialogActivity();
        init();

        // Unlike the audio search fragment, loading here is not tied to visibility hints, so each
        // new view sends a request.
        if (isInternetPresent) {
            setApi(start);
        } else {
            dialog.NoInternetConnection(getActivity());
        }
        // Runs before the reply arrives, because Retrofit's Callback form returns at once;
        // setAdapter later overwrites this wrapper.
        adAdapter = BaseActivity.adapter(new DummyAdapter(), FeedCard.BUILDER, getActivity());

        return view;
    }


    private void init() {
        cd = new ConnectionDetector(getActivity());
        // Sampled once per view; setApi checks this flag again before sending.
        isInternetPresent = cd.isConnectingToInternet();
        lv = view.findViewById(R.id.audioVideoList);
        text_error = view.findViewById(R.id.text_error);
    }

    /**
     * Request offset; it stays 0 in this class, so each load asks for the first page.
     */
    int start = 0;
    private boolean loading = true;

    private void setApi(int range) {
        if (isInternetPresent) {
            try {
                final ProgressDialog progressDialog = TelvoVanDialogs.showLoading(getActivity());
                progressDialog.setCanceledOnTouchOutside(false);
                // The query is read at request time, so changing the stored text and rebuilding
                // the view gives new results.
                String searchText = preference.getString(AppConstants.SEARCH_TEXT);

                // With start at 0, this sends offset "0" and page size "100".
                RestClient.get().getSearchVideolist(searchText, String.valueOf(range), String.valueOf(100), new Callback<VideoInfoPojo>() {
                    @Override
                    public void success(VideoInfoPojo pojo, Response response) {
                        try {
                            try {
                                if (pojo.getStatus().equalsIgnoreCase("true")) {
                                    videoInfos = pojo.getObject();
                                    // A true status with a null list closes the loader but
                                    // attaches nothing and leaves the error text hidden.
                                    if (videoInfos != null) {
                                        setAdapter();
                                    }
                                    progressDialog.dismiss();
                                } else {
                                    text_error.setVisibility(View.VISIBLE);
                                    text_error.setText("No record found");
                                    progressDialog.dismiss();
                                }
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        } catch (NullPointerException e) {
                            // A null body or status ends here, and the loader is closed.
                            e.getStackTrace();
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        try {
                            // Every failure shows the same toast, and the list keeps whatever it
                            // showed before.
                            Toast.makeText(getActivity(),"Something  wrong happen", Toast.LENGTH_LONG).show();
                            try {
                                progressDialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        } catch (NullPointerException e) {
                            System.out.println("" + e);
                        }
                    }
                });

            } catch (Exception e) {

                System.out.println("Exception in api method" + e);
            }
        }
    }

    private void setAdapter() {
        try {
            videoListAdapter = new HistoryVideoListAdapter(getActivity(),
                    videoInfos);
            adAdapter = BaseActivity.adapter(videoListAdapter, FeedCard.BUILDER, getActivity());
            // The ListView gets the ad wrapper, not videoListAdapter itself.
            lv.setAdapter(adAdapter);

        } catch (NullPointerException e) {
            System.out.println("exception in setAdapter" + e);
        }

    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }
}
