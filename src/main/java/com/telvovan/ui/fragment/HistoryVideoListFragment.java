/*
 * Shows the signed-in user's watched-video history in a list. onCreateView inflates the layout,
 * finds the list and error text, and, when a connection is present, passes the stored user id to
 * setapi, or an empty id when no one is logged in. setapi shows a blocking loader and, for a
 * logged-in user, asks RestClient for the history. The Retrofit callback then either fills the
 * list through a HistoryVideoListAdapter wrapped for feed ads or reveals the empty-history
 * message.
 */
package com.telvovan.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.telvovan.ui.adapter.DummyAdapter;
import com.telvovan.ui.adapter.HistoryVideoListAdapter;
import com.telvovan.ui.feeds.FeedCard;
import com.telvovan.ui.model.RestClient;
import com.telvovan.ui.pojo.VideoInfoDetailPojo;
import com.telvovan.ui.pojo.VideoInfoPojo;
import com.telvovan.ui.utils.ConnectionDetector;
import com.telvovan.ui.utils.TelvoVanDialogs;
import com.telvovan.ui.utils.Preferences;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HistoryVideoListFragment extends Fragment {
    /**
     * Inner adapter over videoInfos; the ListView receives it only inside the adAdapter wrapper.
     */
    HistoryVideoListAdapter mAdapter;
    /**
     * Starts empty in onCreateView and is replaced by the server's list on a successful response,
     * so it can become null if the response carries no list.
     */
    ArrayList<VideoInfoDetailPojo> videoInfos;
    private ListView lv;
    private View view;
    Boolean isInternetPresent = false;
    public CustomDialogActivity dialog;
    ConnectionDetector cd;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private TextView text_error;
    private Preferences preference;
    /**
     * Assigned twice: first around a DummyAdapter when the view is built, then around mAdapter
     * when the history arrives.
     */
    @Nullable
    private StreamAdAdapter adAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preference = Preferences.getInstance(getActivity());
        view = inflater.inflate(R.layout.history_audio_video_list, container, false);
        videoInfos = new ArrayList<VideoInfoDetailPojo>();
        dialog = new CustomDialogActivity();
        cd = new ConnectionDetector(getActivity());

        lv = view.findViewById(R.id.audioVideoList);
        text_error = view.findViewById(R.id.text_error);
        // Connectivity is sampled once here and setapi reads the same flag, so a connection that
        // appears later does not start a load until the view is created again.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            // The login flag is read again inside setapi, so both reads must be true for the
            // request to be sent.
            if (preference.getBoolean("User_logined")) {
                String userId = preference.getString("user_id");
                setapi(userId);
                System.out.println("userId" + userId);
            } else {
                // The empty id is not sent, because setapi checks the login flag itself before
                // requesting.
                setapi("");
            }
        }

        // Retrofit's Callback form returns before the response arrives, so this line runs before
        // success, which later replaces this DummyAdapter wrapper. This wrapper is not attached to
        // the ListView here.
        adAdapter = BaseActivity.adapter(new DummyAdapter(), FeedCard.BUILDER, getActivity());
        return view;
    }

    private void setapi(final String userId) {
        if (isInternetPresent) {
            try {

                final ProgressDialog progressDialog = TelvoVanDialogs.showLoading(getActivity());
                // The loader can't be dismissed by tapping outside it. Only the success and
                // failure callbacks close it, or at once when no user is logged in.
                progressDialog.setCanceledOnTouchOutside(false);
                if (preference.getBoolean("User_logined") == true) {
                    // Sends the user id; the reply is parsed into VideoInfoPojo, whose getObject
                    // holds the video list.
                    RestClient.get().getMyHistoryVideolist(userId, new Callback<VideoInfoPojo>() {
                        @Override
                        public void success(VideoInfoPojo pojo, Response response) {
                            try {
                                try {
                                    // The status must be the string "true", compared ignoring
                                    // case. Any other value shows the empty-history message. A
                                    // null body or status throws NullPointerException, which the
                                    // outer catch handles by closing the dialog.
                                    if (pojo.getStatus().equalsIgnoreCase("true")) {
                                        videoInfos = pojo.getObject();
                                        mAdapter = new HistoryVideoListAdapter(getActivity(), videoInfos);
                                        adAdapter = BaseActivity.adapter(mAdapter, FeedCard.BUILDER, getActivity());
                                        // A true status with no list still closes the loader, but
                                        // leaves the ListView without an adapter and the error
                                        // text hidden.
                                        if (videoInfos != null) {
                                            lv.setAdapter(adAdapter);
                                        }
                                    } else {
                                        text_error.setText("No data found, please view any video stuff for history");
                                        text_error.setVisibility(View.VISIBLE);
                                    }
                                    progressDialog.dismiss();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                // Other exceptions are only printed, so the loader stays open
                                // unless dismiss had already run.
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void failure(RetrofitError arg0) {
                            // Network or conversion errors end here; the list stays empty and the
                            // user sees no message.
                            System.out.println("xxxxfail");
                            try {
                                progressDialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    progressDialog.dismiss();
                }


            } catch (Exception e) {

                // Catches errors from showing the loader or starting the request; nothing is
                // displayed, and a loader that was already shown stays open.
                System.out.println("Exception in api method" + e);
            }
        }
    }


}
