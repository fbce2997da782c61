/*
 * Binds one VAST model at a time and drives its playback from four inputs: whether the player is
 * prepared, whether the visibility tracker reports at least half the view on screen, the host's
 * onResume and onPause calls, and the user's pause button. setVast first calls clear, then creates
 * a player, prepares it asynchronously and attaches the tracker. Every input change funnels into
 * updatePlayback. While playing, progressTask polls on the main thread for quartiles, and
 * onPlaybackCompleted sends whatever is left. Tracker requests from every instance go through one
 * shared background thread in the order they are queued.
 */
package com.privito.sdk.vast.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privito.sdk.R;
import com.privito.sdk.network.ImageLoadable;
import com.privito.sdk.network.Loader;
import com.privito.sdk.network.tls.HttpClient;
import com.privito.sdk.network.tls.HttpRequest;
import com.privito.sdk.vast.domain.Vast;
import com.privito.sdk.vast.domain.VastModel;
import com.privito.sdk.vast.util.VASTLog;
import com.privito.sdk.vast.widget.tracking.VisibilityChangeTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays the media of a VAST model on a VideoPlayer while at least half of the view is on screen
 * and its activity is resumed, with play/pause, mute and replay controls and the ad's icon. It
 * fires the impression, the tracking events (start, quartiles, complete, pause, resume, mute,
 * unmute) and the click trackers.
 */
public class NativeVastView extends FrameLayout implements VideoPlayer.PlayerListener,
        TextureView.SurfaceTextureListener, VisibilityChangeTracker.VisibilityListener, View.OnClickListener {

    /**
     * onStarted comes once per bound model, from the first start. onError comes from showError,
     * for missing media, a media that can't be opened or a playback error. onCompleted comes at
     * every completion, including after a replay. onClick comes for a click on the surface or on
     * the info button, since both fall to the last branch of onClick.
     */
    public interface Listener {
        void onClick();

        void onError();

        void onCompleted();

        void onStarted();
    }

    /**
     * Static and single-threaded, so requests queued by any instance run one at a time, in the
     * order they were queued.
     */
    private static final ExecutorService TRACKER_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * The entry at index i is sent once the position reaches (i + 1) / 4 of the duration;
     * quartilesFired is the index of the next one due.
     */
    private static final String[] QUARTILES = {"firstQuartile", "midpoint", "thirdQuartile"};
    private static final long PROGRESS_INTERVAL_MILLIS = 250L;

    @NonNull
    private final TextureView surface;
    @NonNull
    private final ImageView playPause;
    @NonNull
    private final ImageView mute;
    @NonNull
    private final ImageView replay;
    @NonNull
    private final ImageView info;
    @NonNull
    private final ImageView icon;
    /**
     * Runs progressTask on the main thread, so the state fields are only read and written on that
     * thread.
     */
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private VastModel vast;
    @Nullable
    private Listener listener;
    @Nullable
    private VideoPlayer player;
    @Nullable
    private VisibilityChangeTracker visibilityTracker;
    @Nullable
    private Loader iconLoader;
    /**
     * Kept so a player created later by setVast can be given a texture that is already available.
     */
    @Nullable
    private SurfaceTexture surfaceTexture;
    /**
     * Set by onVideoPrepared; until then updatePlayback does nothing.
     */
    private boolean prepared;
    /**
     * Once true, the start events are not sent again for this model, even after a replay.
     */
    private boolean started;
    /**
     * Blocks updatePlayback between completion and a replay click.
     */
    private boolean completed;
    private boolean visible;
    /**
     * Starts true, so a host that never calls onResume still gets playback.
     */
    private boolean resumed = true;
    private boolean userPaused;
    /**
     * Starts true; VASTActivity turns it off before binding.
     */
    private boolean muted = true;
    /**
     * Counts the quartiles already sent, from 0 to 3.
     */
    private int quartilesFired;

    public NativeVastView(@NonNull Context context) {
        this(context, null);
    }

    public NativeVastView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The surface sits under an overlay that holds all buttons, and addButton hides every button
     * at first. The mute button's selected state mirrors muted so its selector drawable shows the
     * current setting.
     */
    public NativeVastView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setId(R.id.amp_vast_native_view);
        surface = new TextureView(context);
        surface.setId(R.id.amp_vast_surface);
        surface.setSurfaceTextureListener(this);
        surface.setOnClickListener(this);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        final FrameLayout overlay = new FrameLayout(context);
        overlay.setId(R.id.amp_vast_overlay_view);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        final int buttonSize = DisplayUnits.getButtonSize(context);
        playPause = addButton(overlay, R.id.amp_vast_play_pause, R.drawable.amp_vast_ic_pause_circle_outline_24dp,
                DisplayUnits.getTenthOfShortSide(context), Gravity.CENTER);
        replay = addButton(overlay, R.id.amp_vast_replay, R.drawable.amp_vast_ic_replay_24dp,
                DisplayUnits.getTenthOfShortSide(context), Gravity.CENTER);
        info = addButton(overlay, R.id.amp_vast_info, R.drawable.amp_vast_ic_error_outline_24dp,
                DisplayUnits.getTenthOfShortSide(context), Gravity.CENTER);
        mute = addButton(overlay, R.id.amp_vast_mute, R.drawable.amp_vast_selector_mute,
                buttonSize, Gravity.BOTTOM | Gravity.END);
        // Passing drawable 0 leaves the icon empty until loadIcon sets a bitmap.
        icon = addButton(overlay, R.id.amp_vast_icon, 0, buttonSize, Gravity.TOP | Gravity.START);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mute.setSelected(muted);
    }

    /**
     * Unless its parent fixes the height, the view is as tall as its width at the media's aspect.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only runs when the parent doesn't fix the height and both media sizes are positive,
        // which also keeps the division safe. For example, width 1080 with 1280x720 media gives
        // 1080 * 720 / 1280 = 607.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && vast != null && vast.mediaModel != null
                && vast.mediaModel.width > 0 && vast.mediaModel.height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(widthMeasureSpec) * vast.mediaModel.height / vast.mediaModel.width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @NonNull
    private ImageView addButton(@NonNull FrameLayout parent, int id, int drawable, int size, int gravity) {
        final ImageView button = new ImageView(getContext());
        button.setId(id);
        if (drawable != 0) {
            button.setImageResource(drawable);
        }
        // Every button starts hidden, and its clicks go to onClick, which tells them apart by id.
        button.setVisibility(GONE);
        button.setOnClickListener(this);
        parent.addView(button, new LayoutParams(size, size, gravity));
        return button;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts muted; the full-screen player starts with sound.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        mute.setSelected(muted);
        // Before setVast there is no player; setVast then applies the stored value.
        if (player != null) {
            player.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
        }
    }

    /**
     * Binds a model and prepares its media; playback starts once the view is visible.
     */
    public void setVast(@NonNull VastModel vast) {
        // clear releases any previous player, tracker and icon loader and resets the flags before
        // the new model is stored.
        clear();
        this.vast = vast;
        // With no media no player is made, so updatePlayback returns at once and only the info
        // button shows.
        if (vast.mediaModel == null) {
            showError();
            return;
        }
        final VideoPlayer videoPlayer = new VideoPlayer();
        player = videoPlayer;
        videoPlayer.setListener(this);
        try {
            videoPlayer.setDataSource(getContext(), Uri.parse(vast.mediaModel.getPlaybackUrl()));
        } catch (IOException | RuntimeException e) {
            VASTLog.e("Can't open VAST media: " + e.getMessage());
            showError();
            return;
        }
        videoPlayer.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
        // If the texture isn't available yet, onSurfaceTextureAvailable attaches it later.
        if (surfaceTexture != null) {
            videoPlayer.setSurfaceTexture(surfaceTexture);
        }
        videoPlayer.prepareAsync();
        mute.setVisibility(VISIBLE);
        loadIcon(vast.icon);
        // visible stays false until the tracker's first check reports, so playback waits for that
        // check even when the player is already prepared.
        visibilityTracker = new VisibilityChangeTracker(this, 50);
        visibilityTracker.setListener(this);
    }

    /**
     * Stops and releases the player and unbinds the model.
     */
    public void clear() {
        handler.removeCallbacks(progressTask);
        if (visibilityTracker != null) {
            visibilityTracker.detach();
            visibilityTracker = null;
        }
        if (iconLoader != null) {
            iconLoader.release();
            iconLoader = null;
        }
        // The listeners are removed before release so the old player's callbacks no longer reach
        // this view.
        if (player != null) {
            player.clearListeners();
            player.setListener(null);
            player.release();
            player = null;
        }
        vast = null;
        // resumed and muted are not reset, so the host's lifecycle state and the sound setting
        // carry over to the next model.
        prepared = started = completed = userPaused = visible = false;
        quartilesFired = 0;
        for (View view : new View[]{playPause, replay, info, mute, icon}) {
            view.setVisibility(GONE);
        }
    }

    /**
     * The host must forward its lifecycle here; otherwise playback ignores it.
     */
    public void onResume() {
        resumed = true;
        updatePlayback();
    }

    public void onPause() {
        resumed = false;
        updatePlayback();
    }

    /**
     * Playback runs only when visible, resumed and not paused by the user; otherwise a playing
     * player is paused. For example, once prepared and on screen, the first call starts the
     * player, sends the start events and begins polling. Removing progressTask before posting it
     * keeps a single polling loop.
     */
    private void updatePlayback() {
        if (player == null || !prepared || completed) {
            return;
        }
        if (visible && resumed && !userPaused) {
            if (!player.isPlaying()) {
                player.start();
            }
            if (!started) {
                started = true;
                fireStart();
            }
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        } else if (player.isPlaying()) {
            player.pause();
            handler.removeCallbacks(progressTask);
        }
        // The button shows play while the user has paused, and it only appears after playback has
        // started.
        playPause.setImageResource(userPaused ? R.drawable.amp_vast_ic_play_circle_outline_24dp
                : R.drawable.amp_vast_ic_pause_circle_outline_24dp);
        playPause.setVisibility(started ? VISIBLE : GONE);
    }

    /**
     * Impression, creativeView and start are queued in this order on the single tracker thread, so
     * they are requested in that order.
     */
    private void fireStart() {
        if (vast == null) {
            return;
        }
        VASTLog.d("VAST video started");
        track(vast.impressionUrls);
        track(vast.getTrackingUrls("creativeView"));
        track(vast.getTrackingUrls("start"));
        if (listener != null) {
            listener.onStarted();
        }
    }

    @NonNull
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player == null || vast == null) {
                return;
            }
            final int duration = player.getDuration();
            final int position = player.getCurrentPosition();
            // The long cast keeps duration * 3 from overflowing. The loop can send several
            // quartiles in one poll: with a duration of 20000 ms and position 10500, it sends
            // firstQuartile (5000) and midpoint (10000), then stops because 10500 is below 15000.
            while (duration > 0 && quartilesFired < QUARTILES.length
                    && position >= (long) duration * (quartilesFired + 1) / 4) {
                track(vast.getTrackingUrls(QUARTILES[quartilesFired++]));
            }
            // Polling stops once the player pauses; updatePlayback posts the task again when
            // playback resumes.
            if (player.isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MILLIS);
            }
        }
    };

    /**
     * The icon keeps its state; only the play, replay and mute controls are hidden.
     */
    private void showError() {
        for (View view : new View[]{playPause, replay, mute}) {
            view.setVisibility(GONE);
        }
        info.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onError();
        }
    }

    private void loadIcon(@Nullable final Vast.Icon vastIcon) {
        if (vastIcon == null || vastIcon.imageUrl == null) {
            return;
        }
        // clear releases this loader, so a later bind replaces it.
        iconLoader = new Loader("Privito_Loader_VastIcon");
        iconLoader.startLoading(new ImageLoadable(getContext(), vastIcon.imageUrl), new Loader.Callback() {
            @Override
            public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
                final Bitmap bitmap = ((ImageLoadable) loadable).getResult();
                if (bitmap != null) {
                    icon.setImageBitmap(bitmap);
                    icon.setVisibility(VISIBLE);
                    // View tracking is sent only when a bitmap was decoded and shown.
                    track(vastIcon.viewTrackingUrls);
                }
            }

            @Override
            public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
            }

            @Override
            public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException e) {
                VASTLog.e("Can't load VAST icon: " + e.getMessage());
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (vast == null) {
            return;
        }
        final int id = view.getId();
        // The click is handled by view id; the surface and the info button both fall to the last
        // branch.
        if (id == R.id.amp_vast_play_pause) {
            userPaused = !userPaused;
            // The toggle happens first, so the event named is the state the user just chose.
            track(vast.getTrackingUrls(userPaused ? "pause" : "resume"));
            updatePlayback();
        } else if (id == R.id.amp_vast_mute) {
            // setMuted flips muted before the event is chosen, so "mute" is sent when sound turns
            // off.
            setMuted(!muted);
            track(vast.getTrackingUrls(muted ? "mute" : "unmute"));
        } else if (id == R.id.amp_vast_replay) {
            if (player != null) {
                // started and quartilesFired are kept, so a replay sends no start or quartile
                // events again, but the next completion sends complete again.
                completed = false;
                userPaused = false;
                replay.setVisibility(GONE);
                player.seekTo(0);
                updatePlayback();
            }
        } else if (id == R.id.amp_vast_icon) {
            if (vast.icon != null) {
                track(vast.icon.clickTrackingUrls);
                openUrl(getContext(), vast.icon.clickThroughUrl);
            }
        } else {
            track(vast.clickTrackingUrls);
            openUrl(getContext(), vast.clickThroughUrl);
            if (listener != null) {
                listener.onClick();
            }
        }
    }

    @Override
    public void onVisibilityChanged(@NonNull View view, boolean visible) {
        // The tracker reports its first check and afterwards only changes.
        this.visible = visible;
        updatePlayback();
    }

    @Override
    public void onVideoPrepared() {
        // The notice of a player this view has since replaced finds the new one unprepared.
        if (player == null || player.getState() == VideoPlayer.PlayerState.INITIALIZED) {
            return;
        }
        prepared = true;
        // VideoPlayer starts by itself once prepared; this pauses it again unless it may play.
        updatePlayback();
    }

    @Override
    public void onPlaybackCompleted() {
        // Quartiles still due are sent before complete, so all three precede it even if polling
        // missed the last stretch of the video.
        handler.removeCallbacks(progressTask);
        if (vast == null) {
            return;
        }
        completed = true;
        while (quartilesFired < QUARTILES.length) {
            track(vast.getTrackingUrls(QUARTILES[quartilesFired++]));
        }
        track(vast.getTrackingUrls("complete"));
        playPause.setVisibility(GONE);
        replay.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    public void onError(int what, int extra) {
        VASTLog.e("VAST playback error " + what + "/" + extra);
        handler.removeCallbacks(progressTask);
        showError();
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // Before layout the view has no size, so the surface keeps filling it.
        if (width <= 0 || height <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Fit the video inside the view, keeping its aspect ratio.
        final float scale = Math.min((float) getWidth() / width, (float) getHeight() / height);
        surface.setLayoutParams(new LayoutParams((int) (width * scale), (int) (height * scale), Gravity.CENTER));
    }

    @Override
    public void onInfo(int what) {
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Stored for a player bound later, and passed at once to the current one.
        this.surfaceTexture = surfaceTexture;
        if (player != null) {
            player.setSurfaceTexture(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = null;
        if (player != null) {
            player.setSurfaceTexture(null);
        }
        // Returning true lets the TextureView release the texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * Opens a click-through address in whatever app views it.
     */
    static void openUrl(@NonNull Context context, @Nullable String url) {
        // A null or empty address does nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Without FLAG_ACTIVITY_NEW_TASK, starting an activity from a non-Activity context throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            VASTLog.e("Can't open " + url);
        }
    }

    /**
     * Requests the tracker URLs one after another off the main thread; a failed one is logged.
     */
    static void track(@NonNull Collection<String> urls) {
        if (urls.isEmpty()) {
            return;
        }
        // Copied on the caller's thread, so later changes to the caller's collection don't affect
        // what is sent.
        final List<String> copy = new ArrayList<>(urls);
        TRACKER_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // One client serves the whole batch, and a failure skips only its own address.
                final HttpClient client = new HttpClient();
                for (String url : copy) {
                    try {
                        client.execute(new HttpRequest.RequestBuilder().setUrl(url).build());
                    } catch (IOException | RuntimeException e) {
                        VASTLog.e("Tracker " + url + " failed: " + e.getMessage());
                    }
                }
            }
        });
    }
}
