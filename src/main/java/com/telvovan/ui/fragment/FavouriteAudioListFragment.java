/*
 * Shows the favourite audio list inside a FavouriteActivity, and keeps the list data, the list
 * view and the adapter on that activity rather than on the fragment. onCreateView wires the views
 * and may start the first load. setUserVisibleHint starts a load when the page becomes visible
 * while resumed with an empty list. onRefresh clears the list and reloads after a pull gesture at
 * the top. Every load goes through setapi, which shows a progress dialog and picks the per-user or
 * general request from the stored login flag. On success it builds a new
 * FavouriteAudioListAdapter, wraps it through BaseActivity.adapter and attaches the result.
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
import com.telvovan.ui.adapter.FavouriteAudioListAdapter;
import com.telvovan.ui.feeds.FeedCard;
import com.telvovan.ui.model.RestClient;
import com.telvovan.ui.pojo.FavouriteAudiosInfoPojo;
import com.telvovan.ui.utils.ConnectionDetector;
import com.telvovan.ui.utils.TelvoVanDialogs;
import com.telvovan.ui.utils.Preferences;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FavouriteAudioListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private FavouriteActivity ctx;
    private View view;

    public CustomDialogActivity dialog;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private Preferences preference;
    /**
     * Visibility flags written by setUserVisibleHint. onCreateView loads only when fragmentVisible
     * is true and fragmentResume is false, which means the page was shown before its view existed.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    private TextView text_error;
    ConnectionDetector cd;
    /**
     * Connectivity snapshot. setapi does nothing while it is false, so it has to be current before
     * any load.
     */
    Boolean isInternetPresent = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The wrapper most recently built. onCreateView sets a placeholder, and each successful load
     * replaces it.
     */
    @Nullable
    private StreamAdAdapter adAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preference = Preferences.getInstance(getActivity());
        view = inflater.inflate(R.layout.fav_audio_video_list, container, false);
        dialog = new CustomDialogActivity();
        text_error = view.findViewById(R.id.text_error);
        cd = new ConnectionDetector(getActivity());
        // The host must be a FavouriteActivity or this cast throws. The list view and a fresh
        // empty list are stored on the activity, not on the fragment.
        ctx = (FavouriteActivity) getActivity();
        ctx.audioList = view.findViewById(R.id.audioVideoList);
        ctx.favAudioInfo = new ArrayList<>();
        // Connectivity is read here for the first load; onRefresh reads it again.
        isInternetPresent = cd.isConnectingToInternet();
        swipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Example: setUserVisibleHint(true) runs before the view exists, so isResumed() is false
        // and the second branch sets fragmentVisible true and fragmentResume false. That is the
        // case loaded here. favAudioInfo was just set to an empty list, so the size check passes.
        if (!fragmentResume && fragmentVisible) {   //only when first time fragment is created
            if (ctx.favAudioInfo != null && ctx.favAudioInfo.size() == 0) {
                if (isInternetPresent) {
                    if (preference.getBoolean("User_logined")) {
                        String userId = preference.getString("user_id");
                        System.out.println("userId" + userId);
                        // The user id matters only for the signed-in request. setapi reads the
                        // login flag again to choose which request to send.
                        setapi(userId);
                    } else {
                        setapi("");
                    }
                }
            }
        }
        // Placeholder wrapper around an empty DummyAdapter; it is not attached to the list here.
        adAdapter = BaseActivity.adapter(new DummyAdapter(), FeedCard.BUILDER, getActivity());

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // ctx is still null if this runs before onCreateView.
        if (ctx != null)
            ctx.hideSoftKeyboard();

        // Shown while already resumed with nothing loaded, so load now and set fragmentResume so
        // that onCreateView's first-load path does not also fire. Connectivity is not read again
        // here, so setapi uses the value from onCreateView or the last refresh.
        if (isVisibleToUser && isResumed() && ctx.favAudioInfo != null && ctx.favAudioInfo.size() == 0) {
            fragmentResume = true;
            fragmentVisible = false;
            fragmentOnCreated = true;
            if (preference.getBoolean("User_logined")) {
                String userId = preference.getString("user_id");
                System.out.println("userId" + userId);
                setapi(userId);
            } else {
                setapi("");
            }
        } else if (isVisibleToUser) {        //only at fragment screen is resumed
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;
        } else if (!isVisibleToUser && fragmentOnCreated) { //only when you go out of fragment screen
            fragmentVisible = false;
            fragmentResume = false;
        }
    }

    /**
     * Sends one asynchronous request and returns at once. The callbacks later replace the
     * activity's list and adapter. Nothing happens when the cached connectivity flag is false.
     * Each call shows its own progress dialog, which the callbacks dismiss.
     */
    public void setapi(String userId) {

        if (isInternetPresent) {
            final ProgressDialog progressDialog = TelvoVanDialogs.showLoading(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            // The pull-to-refresh spinner stops here because the progress dialog takes over.
            swipeRefreshLayout.setRefreshing(false);
            // The request is chosen by the stored login flag, not by userId. A signed-in user gets
            // the per-user list; anyone else gets the general list.
            if (preference.getBoolean("User_logined")) {


                RestClient.get().getMyFavouriteAudiolist(userId, new Callback<FavouriteAudiosInfoPojo>() {
                    @Override
                    public void success(FavouriteAudiosInfoPojo favouriteAudiosInfo, Response response) {
                        try {
                            try {
                                // A null body or status shows the no-data message.
                                if (favouriteAudiosInfo != null && "true".equalsIgnoreCase(favouriteAudiosInfo.getStatus())) {
                                    // Replaces the activity's list reference with the new list.
                                    ctx.favAudioInfo = favouriteAudiosInfo.getObject();
                                    // Each response gets a new adapter instead of updating the old
                                    // one, and that adapter is wrapped before it is attached.
                                    ctx.mAudioAdapter = new FavouriteAudioListAdapter(getActivity(), ctx.favAudioInfo);
                                    adAdapter = BaseActivity.adapter(ctx.mAudioAdapter, FeedCard.BUILDER, getActivity());
                                    ctx.audioList.setAdapter(adAdapter);
                                    progressDialog.dismiss();


                                } else {
                                    text_error.setText("No data found, please make any audio item favourite");
                                    text_error.setVisibility(View.VISIBLE);
                                    progressDialog.dismiss();

                                }
                                // This runs after both branches, so a successful response with an
                                // empty list also shows the message.
                                if (ctx.favAudioInfo.size() == 0) {
                                    text_error.setText("No data found, please make any audio item favourite");
                                    text_error.setVisibility(View.VISIBLE);
                                    progressDialog.dismiss();
                                }
                                // This dismiss covers any path above that has not already closed
                                // the dialog.
                                progressDialog.dismiss();

                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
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

                // The general list, requested without a user id.
                RestClient.get().getFavouriteAudiolist(new Callback<FavouriteAudiosInfoPojo>() {

                    @Override
                    public void success(FavouriteAudiosInfoPojo favouriteAudiosInfo, Response response) {
                        if (favouriteAudiosInfo != null && "true".equalsIgnoreCase(favouriteAudiosInfo.getStatus())) {
                            try {
                                ctx.favAudioInfo = favouriteAudiosInfo.getObject();

                                ctx.mAudioAdapter = new FavouriteAudioListAdapter(getActivity(), ctx.favAudioInfo);
                                adAdapter = BaseActivity.adapter(ctx.mAudioAdapter, FeedCard.BUILDER, getActivity());
                                ctx.audioList.setAdapter(adAdapter);
                                progressDialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                System.out.println("" + e);
                            }

                        } else {
                            // A failed status or a null body shows the message and closes the
                            // dialog.
                            text_error.setText("No data found ");
                            text_error.setVisibility(View.VISIBLE);
                            try {
                                progressDialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }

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

            }
        }
    }

    /**
     * Shows the given text in the error view. text_error is set in onCreateView, so this can only
     * be called after it.
     */
    public void setTextViewText(String error) {
        text_error.setVisibility(View.VISIBLE);
        text_error.setText(error);
    }

    @Override
    public void onRefresh() {
        // The reload goes ahead only when the first visible row is 0; at any other position
        // nothing is cleared or fetched.
        int position = ctx.audioList.getFirstVisiblePosition();
        System.out.println("position" + position);
        // Read again so that setapi, which checks this field, sees the current connectivity.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            if (position == 0) {
                swipeRefreshLayout.setRefreshing(true);
                // Emptied before reloading so the size checks see no data while the request is
                // pending; the shown adapter is told.
                ctx.favAudioInfo.clear();
                if (ctx.mAudioAdapter != null) {
                    ctx.mAudioAdapter.notifyDataSetChanged();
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
            // Offline: the spinner stops and the list is left untouched.
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
