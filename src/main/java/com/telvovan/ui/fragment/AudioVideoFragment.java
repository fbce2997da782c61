/*
 * Hosts a two-page ViewPager filled by SearchPageAdapter, with two image buttons acting as tabs.
 * Page 0 is video and page 1 is audio. Tapping a button moves the pager to its page, and swiping
 * calls the same selection methods, which keeps the buttons' highlighted backgrounds in step with
 * the page shown.
 */
package com.telvovan.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvovan.ui.R;
import com.telvovan.ui.adapter.SearchPageAdapter;

public class AudioVideoFragment extends Fragment {
    String TAG = "AudioVideoFragment";
    Activity activity;
    ViewPager audioVideoPager;
    ImageView btAudio,btVideo;
    private SearchPageAdapter adapter;
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.activity_audio_video_first_screen, container, false);
        initViews(rootView);
        setOnClickListeners();
        // The initial highlight is on video, matching the pager's starting page 0.
        btAudio.setBackgroundResource(R.drawable.audio_button);
        btVideo.setBackgroundResource(R.mipmap.video_btn_sel);
        adapter = new SearchPageAdapter(getChildFragmentManager());
        audioVideoPager = rootView.findViewById(R.id.audioVideoPager);
        audioVideoPager.setAdapter(adapter);
        // Keeps one page on each side alive, so with two pages both fragments stay created while
        // switching.
        audioVideoPager.setOffscreenPageLimit(1);
        audioVideoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page other than 0 is treated as audio.
                if(position==0)
                {
                    setVideoSelected();
                }
                else
                {
                    setAudioSelected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return rootView;
    }



    @Override
    public void onResume()
    {
        super.onResume();
    }

    private void setOnClickListeners()
    {
        // The background is set here as well, so tapping the button of the page already shown
        // still updates the highlight, since no page change happens then.
        btAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioVideoPager.setCurrentItem(1);
                setAudioSelected();
            }
        });
        btVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioVideoPager.setCurrentItem(0);
                setVideoSelected();
            }
        });
    }

    protected void setVideoSelected() {
        btAudio.setBackgroundResource(R.drawable.audio_button);
        btVideo.setBackgroundResource(R.mipmap.video_btn_sel);

    }

    protected void setAudioSelected() {
        btAudio.setBackgroundResource(R.mipmap.audio_btn_sel);
        btVideo.setBackgroundResource(R.drawable.vedio_button);

    }


    /**
     * Must run before setOnClickListeners and the background calls, which use btAudio and btVideo.
     */
    private void initViews(View view){
        audioVideoPager = view.findViewById(R.id.audioVideoPager);
        btAudio=view.findViewById(R.id.btAudios);
        btVideo=view.findViewById(R.id.btVideos);
    }

}
