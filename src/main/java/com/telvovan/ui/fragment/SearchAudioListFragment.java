/*
 * Shows audio search results for the text stored under AppConstants.SEARCH_TEXT, loading them from
 * RestClient in pages of 100. Loading starts either in onCreateView or in setUserVisibleHint,
 * depending on whether the fragment becomes visible before or after its view exists; three flags
 * carry that state between the two. setapi shows a blocking loader, sends the current offset, and
 * on success merges the results into audioInfos before setAdapter wraps them for feed ads and
 * attaches them to the ListView. customLoadMoreDataFromApi advances the offset to fetch the next
 * page.
 */
package com.telvovan.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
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
import com.telvovan.ui.activity.PlayTelvoVanActivity;
import com.telvovan.ui.adapter.DummyAdapter;
import com.telvovan.ui.adapter.HistoryAudioListAdapter;
import com.telvovan.ui.feeds.FeedCard;
import com.telvovan.ui.model.RestClient;
import com.telvovan.ui.pojo.AudioInfoDetailPojo;
import com.telvovan.ui.pojo.AudiosInfoPojo;
import com.telvovan.ui.utils.AppConstants;
import com.telvovan.ui.utils.ConnectionDetector;
import com.telvovan.ui.utils.TelvoVanDialogs;
import com.telvovan.ui.utils.Preferences;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchAudioListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    ListView lv;
    private View view;
    private Boolean isInternetPresent = false;
    private ConnectionDetector cd;

    ArrayList<AudioInfoDetailPojo> audioInfos;
    public HistoryAudioListAdapter audioListAdapter;

    public CustomDialogActivity dialog;
    private RecyclerView mRecyclerView;
    TextView text_error;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    String userId;

    /**
     * True when setUserVisibleHint has already started the load for a resumed, visible fragment,
     * so onCreateView does not start it again.
     */
    private boolean fragmentResume = false;
    /**
     * True when the fragment was made visible before it was resumed; onCreateView uses it to start
     * the first load.
     */
    private boolean fragmentVisible = false;
    /**
     * Set by any visible hint; a later hidden hint resets the other two flags only after this is
     * true.
     */
    private boolean fragmentOnCreated = false;
    private Preferences preference;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PlayTelvoVanActivity ctx;
    @Nullable
    private StreamAdAdapter adAdapter;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fav_audio_video_list,
                container, false);
        audioInfos = new ArrayList<AudioInfoDetailPojo>();
        preference = Preferences.getInstance(getActivity());
        dialog = new CustomDialogActivity();
        swipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        setOnClickListner();
        init();
        // Loads only when visibility came first and nothing is loaded yet. For example, a page
        // shown at once gets setUserVisibleHint(true) before it resumes, so fragmentVisible is
        // true and fragmentResume false, and the load starts here.
        if (!fragmentResume && fragmentVisible && audioInfos != null && audioInfos.size() == 0) {
            if (isInternetPresent) {
                setapi(start);
            } else {
                // A visible fragment with no connection opens the no-internet dialog instead of
                // loading.
                dialog.NoInternetConnection(getActivity());
            }
        }
        // Runs before the asynchronous search reply arrives; on success, setAdapter replaces this
        // wrapper.
        adAdapter = BaseActivity.adapter(new DummyAdapter(), FeedCard.BUILDER, getActivity());
        return view;
    }

    private void init() {
        cd = new ConnectionDetector(getActivity());
        // Connectivity is sampled once per view creation; setapi and setUserVisibleHint reuse this
        // value.
        isInternetPresent = cd.isConnectingToInternet();
        lv = view.findViewById(R.id.audioVideoList);
        text_error = view.findViewById(R.id.text_error);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (ctx != null) {
            ctx.hideSoftKeyboard();
        }
        // A visible, resumed fragment with nothing loaded fetches at once. fragmentResume is set
        // and fragmentVisible cleared so that the check in onCreateView does not send a second
        // request.
        if (isVisibleToUser && this.isResumed() && audioInfos != null && audioInfos.size() == 0) {
            fragmentResume = true;
            fragmentVisible = false;
            fragmentOnCreated = true;
            if (isInternetPresent) {
                setapi(start);
            }

        } else if (isVisibleToUser) {
            // Visible but not yet resumed, or already holding results: no request is sent here,
            // and onCreateView picks up fragmentVisible when it builds the view.
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;
        } else if (!isVisibleToUser) {
            // Hiding clears the flags only after some visible hint has been seen, so a hidden hint
            // that arrives before any visible one changes nothing.
            if (fragmentOnCreated) {
                fragmentVisible = false;
                fragmentResume = false;
            }

        }


    }

    /**
     * Offset of the page to request next; 0 for the first page and raised by 100 in
     * customLoadMoreDataFromApi.
     */
    int start = 0;

    private void setapi(final int range) {
        if (isInternetPresent) {
            try {

                final ProgressDialog progressDialog = TelvoVanDialogs
                        .showLoading(getActivity());
                progressDialog.setCanceledOnTouchOutside(false);
                // The query comes from Preferences rather than fragment arguments, so it must be
                // stored before this fragment loads.
                String searchText = preference.getString(AppConstants.SEARCH_TEXT);
                 // Offset and page size are sent as strings; with range 200, for example, the
                 // request carries "200" and "100".
                 RestClient.get().getSearchAudiolist(searchText, String.valueOf(range), String.valueOf(100), new Callback<AudiosInfoPojo>() {
                     @Override
                     public void success(AudiosInfoPojo pojo, Response response) {
                         try {
                             try {
                                 if (pojo.getStatus().equalsIgnoreCase("true")) {
                                     // The first page replaces the list; a further page is appended.
                                     if (audioInfos.size() > 0) {
                                         audioInfos.addAll(pojo.getObject());
                                     } else {
                                         audioInfos = pojo.getObject();
                                     }
                                     // A first page whose getObject yields null leaves audioInfos
                                     // null, and setAdapter is skipped.
                                     if (audioInfos != null) {
                                         setAdapter();
                                     }
                                     progressDialog.dismiss();

                                 } else {
                                     text_error.setVisibility(View.VISIBLE);
                                     text_error.setText("No record found");
                                     // The loader is dismissed on both branches, and in the
                                     // NullPointerException catch when pojo or its status is null.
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
                     public void failure(RetrofitError retrofitError) {
                         try {
                             // An exception from the toast is printed by the outer catch; one from
                             // dismiss is printed by the inner catch.
                             Toast.makeText(getActivity(),"Something  wrong happen", Toast.LENGTH_LONG).show();
                             System.out.println("xxxxfail");
                             try {
                                 progressDialog.dismiss();
                             } catch (IllegalArgumentException e) {
                                 e.printStackTrace();
                             }
                         } catch (Exception e) {
                             System.out.println("" + e);
                         }
                     }
                 });

            } catch (Exception e) {

                System.out.println("Exception in api" + e);
            }
        }
    }

    /**
     * Builds a fresh adapter over all of audioInfos for every page, so appended results appear by
     * replacing the ListView's adapter. A NullPointerException, for instance when there is no view
     * yet, is printed and the list is left as it was.
     */
    private void setAdapter() {
        try {
            audioListAdapter = new HistoryAudioListAdapter(getActivity(),
                    audioInfos);
            adAdapter = BaseActivity.adapter(audioListAdapter, FeedCard.BUILDER, getActivity());
            lv.setAdapter(adAdapter);

        } catch (NullPointerException e) {
            System.out.println("Exception in setadapter" + e);
        }

    }

    private void setOnClickListner() {

    }

    /**
     * Moves the offset forward by one page of 100, for example 0, 100, 200.
     */
    public void customLoadMoreDataFromApi() {
        start = start + 100;
        // start keeps its new value, so each call moves one page further; a failed request does
        // not step it back.
        setapi(start);
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);

    }


}
