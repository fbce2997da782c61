/*
 * Shows the signed-in user's audio history inside a HistoryActivity. Unlike the favourite pages,
 * the loaded list and its adapter are kept on the fragment itself. The visibility flags follow the
 * same pattern: onCreateView loads when the page was shown before its view existed, and
 * setUserVisibleHint loads when the page is shown while resumed with nothing loaded. setapi sends
 * a request only for a signed-in user; for anyone else it opens the progress dialog and closes it
 * at once.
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
import com.telvovan.ui.activity.HistoryActivity;
import com.telvovan.ui.adapter.DummyAdapter;
import com.telvovan.ui.adapter.HistoryAudioListAdapter;
import com.telvovan.ui.feeds.FeedCard;
import com.telvovan.ui.model.RestClient;
import com.telvovan.ui.pojo.AudioInfoDetailPojo;
import com.telvovan.ui.pojo.AudiosInfoPojo;
import com.telvovan.ui.utils.ConnectionDetector;
import com.telvovan.ui.utils.TelvoVanDialogs;
import com.telvovan.ui.utils.Preferences;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HistoryAudioListFragment extends Fragment {

    private HistoryActivity ctx;
    private View view;
    /**
     * Replaced by the response list on success. The empty-size checks use it to decide whether
     * showing the page triggers a load.
     */
    ArrayList<AudioInfoDetailPojo> audioInfos;
    HistoryAudioListAdapter mAdapter;
    private ListView lv;
    public CustomDialogActivity dialog;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private Preferences preference;
    private TextView text_error;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Set by setUserVisibleHint; onCreateView reads fragmentResume and fragmentVisible to decide
     * on the first load.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    @Nullable
    private StreamAdAdapter adAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preference = Preferences.getInstance(getActivity());
        view = inflater.inflate(R.layout.history_audio_video_list, container, false);
        dialog = new CustomDialogActivity();
        audioInfos = new ArrayList<AudioInfoDetailPojo>();
        ctx = (HistoryActivity) getActivity();
        cd = new ConnectionDetector(getActivity());
        lv = view.findViewById(R.id.audioVideoList);
        text_error = view.findViewById(R.id.text_error);

        // Connectivity is read only here, and no other place in this class updates the flag.
        isInternetPresent = cd.isConnectingToInternet();
        // The page was shown before the view existed. audioInfos was just created empty, so the
        // size check passes.
        if (!fragmentResume && fragmentVisible) {   //only when first time fragment is created
            if (audioInfos != null && audioInfos.size() == 0) {
                if (isInternetPresent) {
                    if (preference.getBoolean("User_logined")) {
                        String userId = preference.getString("user_id");
                        setapi(userId);
                        System.out.println("userId" + userId);
                    } else {
                        setapi("");
                    }
                }
            }


        }
        adAdapter = BaseActivity.adapter(new DummyAdapter(), FeedCard.BUILDER, getActivity());
        return view;

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (ctx != null)
            ctx.hideSoftKeyboard();

        // Shown while already resumed with nothing loaded: load now and set fragmentResume so
        // onCreateView skips its own load.
        if (isVisibleToUser && isResumed() && audioInfos != null && audioInfos.size() == 0) {
            fragmentResume = true;
            fragmentVisible = false;
            fragmentOnCreated = true;
            if (preference.getBoolean("User_logined")) {
                String userId = preference.getString("user_id");
                setapi(userId);
                System.out.println("userId" + userId);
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
     * Sends one request and returns at once, and the callback fills audioInfos and the list later.
     * Nothing happens while the connectivity snapshot is false.
     */
    private void setapi(String userId) {
        if (isInternetPresent) {
            try {
                final ProgressDialog progressDialog = TelvoVanDialogs.showLoading(getActivity());
                progressDialog.setCanceledOnTouchOutside(false);
                // Only a signed-in user gets a request; the userId argument is passed through to
                // it.
                if (preference.getBoolean("User_logined")) {
                    System.out.println("bbbbbb");


                    RestClient.get().getMyHistoryAudiolist(userId, new Callback<AudiosInfoPojo>() {
                        @Override
                        public void success(AudiosInfoPojo audiosInfo, Response response) {
                            if (audiosInfo != null) {
                                try {
                                    try {
                                        // getStatus() is called directly, so a null status throws
                                        // a NullPointerException. The outer catch handles it and
                                        // dismisses the dialog.
                                        if (audiosInfo.getStatus().equalsIgnoreCase("true")) {
                                            audioInfos = audiosInfo.getObject();
                                            mAdapter = new HistoryAudioListAdapter(getActivity(), audioInfos);
                                            adAdapter = BaseActivity.adapter(mAdapter, FeedCard.BUILDER, getActivity());
                                            // The wrapper is built in every case, but it is
                                            // attached only when the response list is non-null.
                                            if (audioInfos != null)
                                                lv.setAdapter(adAdapter);
                                        } else {
                                            text_error.setText("No data found, please view any audio stuff for history");
                                            text_error.setVisibility(View.VISIBLE);
                                        }
                                        // Reached after either status branch, unless an exception
                                        // skipped it.
                                        progressDialog.dismiss();
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    }

                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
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
                    // Not signed in: no request is sent, the dialog closes at once and the list
                    // stays empty.
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                System.out.println("Exception in api method" + e);
            }
        }
    }
}
