package com.privito.sdk.vast.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privito.sdk.R;
import com.privito.sdk.network.ImageLoadable;
import com.privito.sdk.network.Loader;
import com.privito.sdk.vast.VASTPlayer;
import com.privito.sdk.vast.domain.VastModel;

import java.io.IOException;

/**
 * The full-screen VAST player: a NativeVastView with sound, a close button once the video has
 * ended or failed, then the companion image as end card unless the ad is video only.
 */
public class VASTActivity extends Activity implements NativeVastView.Listener, View.OnClickListener {

    private static final String EXTRA_SESSION = "com.privito.sdk.vast.extra.SESSION";
    private static final SparseArray<Session> SESSIONS = new SparseArray<>();
    private static int lastSession;

    @Nullable
    private Session session;
    private int sessionId;
    private NativeVastView vastView;
    private ImageView companion;
    private ImageView close;
    @Nullable
    private Loader companionLoader;

    private static final class Session {
        @NonNull
        final VastModel vast;
        final boolean videoOnly;
        @NonNull
        final VASTPlayer.VASTPlayerListener listener;

        Session(@NonNull VastModel vast, boolean videoOnly, @NonNull VASTPlayer.VASTPlayerListener listener) {
            this.vast = vast;
            this.videoOnly = videoOnly;
            this.listener = listener;
        }
    }

    public static void start(@NonNull Context context, @NonNull VastModel vast, boolean videoOnly,
                             @NonNull VASTPlayer.VASTPlayerListener listener) {
        final int id;
        synchronized (SESSIONS) {
            id = ++lastSession;
            SESSIONS.put(id, new Session(vast, videoOnly, listener));
        }
        final Intent intent = new Intent(context, VASTActivity.class).putExtra(EXTRA_SESSION, id);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = getIntent().getIntExtra(EXTRA_SESSION, 0);
        synchronized (SESSIONS) {
            session = SESSIONS.get(sessionId);
        }
        if (session == null) {
            finish();
            return;
        }
        final FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(getResources().getColor(R.color.amp_vast_fullscreen_background));
        vastView = new NativeVastView(this);
        vastView.setMuted(false);
        vastView.setListener(this);
        root.addView(vastView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        companion = new ImageView(this);
        companion.setId(R.id.amp_vast_companion);
        companion.setScaleType(ImageView.ScaleType.FIT_CENTER);
        companion.setVisibility(View.GONE);
        companion.setOnClickListener(this);
        root.addView(companion, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        close = new ImageView(this);
        close.setId(R.id.amp_vast_close);
        close.setImageResource(R.drawable.amp_vast_ic_highlight_off_24dp);
        close.setVisibility(View.GONE);
        close.setOnClickListener(this);
        final int closeSize = DisplayUnits.getCloseButtonSize(this);
        root.addView(close, new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.END));
        setContentView(root);

        vastView.setVast(session.vast);
        if (!session.videoOnly && session.vast.companion != null && session.vast.companion.imageUrl != null) {
            companionLoader = new Loader("Privito_Loader_VastCompanion");
            companionLoader.startLoading(new ImageLoadable(this, session.vast.companion.imageUrl), new Loader.Callback() {
                @Override
                public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
                    final Bitmap bitmap = ((ImageLoadable) loadable).getResult();
                    if (bitmap != null) {
                        companion.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
                }

                @Override
                public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException e) {
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (vastView != null) {
            vastView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (vastView != null) {
            vastView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (session != null) {
            vastView.clear();
            if (companionLoader != null) {
                companionLoader.release();
            }
            synchronized (SESSIONS) {
                SESSIONS.remove(sessionId);
            }
            session.listener.vastDismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The ad can't be skipped: back works once the close button shows.
        if (close.getVisibility() == View.VISIBLE) {
            closeAd();
        }
    }

    private void closeAd() {
        if (session != null) {
            session.listener.vastClose();
        }
        finish();
    }

    private void showEnd() {
        close.setVisibility(View.VISIBLE);
        if (session != null && companion.getDrawable() != null && session.vast.companion != null) {
            companion.setVisibility(View.VISIBLE);
            NativeVastView.track(session.vast.companion.viewTrackingUrls);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == close) {
            closeAd();
        } else if (session != null && session.vast.companion != null) {
            NativeVastView.track(session.vast.companion.clickTrackingUrls);
            NativeVastView.openUrl(this, session.vast.companion.clickThroughUrl);
            session.listener.vastClick();
        }
    }

    @Override
    public void onClick() {
        if (session != null) {
            session.listener.vastClick();
        }
    }

    @Override
    public void onError() {
        showEnd();
    }

    @Override
    public void onCompleted() {
        if (session != null) {
            session.listener.vastComplete();
        }
        showEnd();
    }

    @Override
    public void onStarted() {
        if (session != null) {
            session.listener.vastShow();
        }
    }
}
