/*
 * Shows the favourite video list inside a FavouriteActivity, and keeps the list, the list view and
 * the adapter on that activity. There is no visibility tracking: onCreateView starts a load
 * straight away when online, and onRefresh reloads after a pull gesture at the top of the list.
 * setapi shows a progress dialog and chooses the per-user or general request from the stored login
 * flag. On success it attaches a new FavouriteVideoListAdapter wrapped by BaseActivity.adapter,
 * and on a failed status it shows a no-data message.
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

import com.privito.sdk.banner.StreamAdAdapter;
import com.telvovan.ui.R;
import com.telvovan.ui.activity.BaseActivity;
import com.telvovan.ui.activity.CustomDialogActivity;
import com.telvovan.ui.activity.FavouriteActivity;
import com.telvovan.ui.adapter.DummyAdapter;
import com.telvovan.ui.adapter.FavouriteVideoListAdapter;
import com.telvovan.ui.feeds.FeedCard;
import com.telvovan.ui.model.RestClient;
import com.telvovan.ui.pojo.FavouriteVideosInfoPojo;
import com.telvovan.ui.utils.ConnectionDetector;
import com.telvovan.ui.utils.TelvoVanDialogs;
import com.telvovan.ui.utils.Preferences;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FavouriteVideoListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private FavouriteActivity ctx;
    public CustomDialogActivity dialog;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private Preferences preference;
    private TextView text_error;
    ConnectionDetector cd;
    /**
     * Connectivity snapshot. setapi does nothing while it is false.
     */
    Boolean isInternetPresent = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The wrapper most recently built. It starts as a placeholder and is replaced on each
     * successful load.
     */
    @Nullable
    private StreamAdAdapter adAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preference = Preferences.getInstance(getActivity());
        View view = inflater.inflate(R.layout.fav_audio_video_list, container, false);
        // The host must be a FavouriteActivity or this cast throws. An empty list is put on it
        // before any request starts.
        ctx = (FavouriteActivity) getActivity();
        ctx.favVideoInfo = new ArrayList<>();

        dialog = new CustomDialogActivity();
        cd = new ConnectionDetector(getActivity());
        ctx.videoList = view.findViewById(R.id.audioVideoList);
        text_error = view.findViewById(R.id.text_error);
        swipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Connectivity is read here for the first load; onRefresh reads it again.
        isInternetPresent = cd.isConnectingToInternet();

        // This runs on every view creation, so recreating the view while online fetches the list
        // again.
        if (isInternetPresent) {
            if (preference.getBoolean("User_logined")) {
                String userId = preference.getString("user_id");
                setapi(userId);
                System.out.println("userId" + userId);
            } else {
                setapi("");
            }
        }
        // Placeholder wrapper around an empty DummyAdapter; it is not attached to the list.
        adAdapter = BaseActivity.adapter(new DummyAdapter(), FeedCard.BUILDER, getActivity());
        return view;
    }


    /**
     * Sends one request and returns at once, and the callbacks run later. The outer try covers
     * only showing the dialog and sending the request, not the work inside the callbacks.
     */
    public void setapi(String userId) {
        if (isInternetPresent) {
            try {
                final ProgressDialog progressDialog = TelvoVanDialogs.showLoading(getActivity());
                progressDialog.setCanceledOnTouchOutside(false);
                // The refresh spinner stops because the progress dialog takes over.
                swipeRefreshLayout.setRefreshing(false);
                if (preference.getBoolean("User_logined")) {
                    System.out.println("bbbbbbbbbbbbb");

                    RestClient.get().getMyFavouriteVideolist(userId, new Callback<FavouriteVideosInfoPojo>() {
                        @Override
                        public void success(FavouriteVideosInfoPojo favouriteVideosInfo, Response response) {
                            // A null body only closes the dialog and shows no message.
                            if (favouriteVideosInfo != null) {
                                try {
                                    if ("true".equalsIgnoreCase(favouriteVideosInfo.getStatus())) {
                                        ctx.favVideoInfo = favouriteVideosInfo.getObject();
                                        ctx.mAdapter = new FavouriteVideoListAdapter(getActivity(), ctx.favVideoInfo);
                                        adAdapter = BaseActivity.adapter(ctx.mAdapter, FeedCard.BUILDER, getActivity());
                                        ctx.videoList.setAdapter(adAdapter);
                                        // The freshly built adapter is notified right after the
                                        // wrapper is attached.
                                        ctx.mAdapter.notifyDataSetChanged();


                                        progressDialog.dismiss();

                                    } else {
                                        text_error.setText("No data found, please make any video item favourite");
                                        text_error.setVisibility(View.VISIBLE);
                                        progressDialog.dismiss();
                                    }
                                    // Final dismiss after either status branch.
                                    progressDialog.dismiss();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    System.out.println("" + e);
                                }

                            } else {
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            System.out.println("xxxxfail");
                            try {
                                progressDialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {

                    // The general list, requested without a user id, for users who are not signed
                    // in.
                    RestClient.get().getFavouriteVideolist(new Callback<FavouriteVideosInfoPojo>() {

                        @Override
                        public void success(FavouriteVideosInfoPojo favouriteVideosInfo, Response response) {
                            try {


                                // A null body or status shows the no-data message.
                                if (favouriteVideosInfo != null && "true".equalsIgnoreCase(favouriteVideosInfo.getStatus())) {
                                    ctx.favVideoInfo = favouriteVideosInfo.getObject();

                                    ctx.mAdapter = new FavouriteVideoListAdapter(getActivity(), ctx.favVideoInfo);
                                    adAdapter = BaseActivity.adapter(ctx.mAdapter, FeedCard.BUILDER, getActivity());
                                    ctx.videoList.setAdapter(adAdapter);
                                    progressDialog.dismiss();


                                } else {
                                    text_error.setText("No data found");
                                    text_error.setVisibility(View.VISIBLE);
                                    progressDialog.dismiss();


                                }
                            } catch (NullPointerException e) {
                                System.out.println("" + e);
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            System.out.println("xxxxfail");
                            progressDialog.dismiss();

                        }
                    });
                }
            }
            catch (Exception e) {
                System.out.println("Exception in setapi" + e);
            }
        }
    }

    /**
     * Shows the given text in the error view. This requires onCreateView to have set text_error
     * first.
     */
    public void setTextViewText(String error) {
        text_error.setVisibility(View.VISIBLE);
        text_error.setText(error);
    }

    @Override
    public void onRefresh() {
        // The reload goes ahead only when the first visible row is 0; otherwise nothing happens.
        int position = ctx.videoList.getFirstVisiblePosition();
        System.out.println("position"+position);
        // Read again so that setapi sees the current connectivity.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            if (position == 0) {
                swipeRefreshLayout.setRefreshing(true);
                // Emptied before reloading, the shown adapter told; success replaces this list
                // with a new one.
                ctx.favVideoInfo.clear();
                if (ctx.mAdapter != null) {
                    ctx.mAdapter.notifyDataSetChanged();
                }
                if (preference.getBoolean("User_logined")) {
                    String userId = preference.getString("user_id");
                    System.out.println("userId" + userId);
                    setapi(userId);
                } else {
                    setapi("");
                }
            }
        } else {
            // Offline: the spinner stops and the list is left as it is.
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
