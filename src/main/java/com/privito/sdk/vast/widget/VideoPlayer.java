/*
 * Wraps one MediaPlayer, mirrors its lifecycle in a PlayerState, and forwards the player's
 * callbacks to a single PlayerListener. The state sits in an AtomicReference that is also the lock
 * for state-changing calls. The expected order is setDataSource, then a surface or display, then
 * prepareAsync. onPrepared records PREPARED, posts onVideoPrepared to the main looper and starts
 * playback itself, so callers don't call start after preparing. pause, seekTo, stop and reset can
 * follow, and release ends use of the instance. Most callbacks check that they run on the main
 * thread before touching the listener.
 */
package com.privito.sdk.vast.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

class VideoPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener {

    @NonNull
    private final MediaPlayer player;

    @NonNull
    private final Handler handler;

    /**
     * Besides holding the current state, this object is the monitor every synchronized block
     * locks, so a state update and the MediaPlayer call that goes with it happen together.
     */
    @NonNull
    private final AtomicReference<PlayerState> state = new AtomicReference<>();

    @Nullable
    private Surface surface;
    @Nullable
    private PlayerListener listener;

    VideoPlayer() {
        // The handler is bound to the main looper, so the prepared notification is delivered on
        // the main thread.
        this(new MediaPlayer(), new Handler(Looper.getMainLooper()));
    }

    private VideoPlayer(@NonNull MediaPlayer player, @NonNull Handler handler) {
        this.player = player;
        this.handler = handler;

        // Every callback this class implements is registered before any data source is set, so no
        // event from the first preparation is missed.
        state.set(PlayerState.IDLE);

        this.player.setOnVideoSizeChangedListener(this);
        this.player.setOnCompletionListener(this);
        this.player.setOnErrorListener(this);
        this.player.setOnBufferingUpdateListener(this);
        this.player.setOnInfoListener(this);
        this.player.setOnPreparedListener(this);
        this.player.setScreenOnWhilePlaying(true);
    }

    /**
     * Throws instead of returning, so a callback arriving off the main thread fails loudly rather
     * than reaching a listener whose methods are marked main-thread only.
     */
    private static void checkMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RuntimeException("Method call should happen from the main thread");
        }
    }

    public void prepareAsync() {
        synchronized (state) {
            player.prepareAsync();
        }
    }

    void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    public void seekTo(int msec) {
        synchronized (state) {
            player.seekTo(msec);
        }
    }

    void setDataSource(@NonNull Context context, @NonNull Uri uri) throws IOException {
        synchronized (state) {
            // MediaPlayer only accepts a data source in its idle state, so any earlier source is
            // cleared with reset first. A fresh instance starts IDLE and skips this.
            if (state.get() != PlayerState.IDLE) {
                player.reset();
            }
            player.setDataSource(context, uri);
            state.set(PlayerState.INITIALIZED);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    void setSurfaceTexture(@Nullable SurfaceTexture surfaceTexture) {
        final Surface previous = surface;
        if (null != surfaceTexture) {
            // Each non-null call makes a new Surface. Passing null detaches video output from the
            // player. The previous Surface is released once the player has let go of it.
            surface = new Surface(surfaceTexture);
            player.setSurface(surface);
        } else {
            player.setSurface(null);
            surface = null;
        }
        if (previous != null) {
            previous.release();
        }
    }

    void setOnSeekCompleteListener(@Nullable MediaPlayer.OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener);
    }

    void setDisplay(@Nullable SurfaceHolder surfaceHolder) {
        player.setDisplay(surfaceHolder);
    }

    public void setListener(@Nullable PlayerListener listener) {
        this.listener = listener;
    }

    public void start() {
        synchronized (state) {
            player.start();
            state.set(PlayerState.STARTED);
        }
    }

    void stop() {
        synchronized (state) {
            player.stop();
            state.set(PlayerState.STOPPED);
        }
    }

    public void pause() {
        synchronized (state) {
            player.pause();
            state.set(PlayerState.PAUSED);
        }
    }

    /**
     * Also releases the current Surface, since it was created here. After this the state is END
     * and the MediaPlayer must not be used again.
     */
    public void release() {
        synchronized (state) {
            player.release();
            if (surface != null) {
                surface.release();
            }
            state.set(PlayerState.END);
        }
    }

    void reset() {
        synchronized (state) {
            player.reset();
            state.set(PlayerState.IDLE);
        }
    }

    /**
     * Querying a player in an invalid state throws IllegalStateException, and that case is
     * reported as not playing.
     */
    public boolean isPlaying() {
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Any failure, for example after release, yields 0 rather than propagating.
     */
    public int getCurrentPosition() {
        try {
            return player.getCurrentPosition();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Only asks the MediaPlayer in states where a duration is available. IDLE, INITIALIZED,
     * PREPARING and END return 0, so right after setDataSource the result stays 0 until onPrepared
     * has run.
     */
    public int getDuration() {
        synchronized (state) {
            final PlayerState playerState = state.get();
            switch (playerState) {
                case ERROR:
                case PREPARED:
                case STARTED:
                case PAUSED:
                case STOPPED:
                case PLAYBACK_COMPLETED:
                    try {
                        return player.getDuration();
                    } catch (Exception e) {
                        return 0;
                    }
                default:
                    return 0;
            }
        }
    }

    /**
     * Detaches all seven callbacks, including the seek-complete one set from outside, so no
     * further events reach this object or its listener.
     */
    void clearListeners() {
        synchronized (state) {
            player.setOnVideoSizeChangedListener(null);
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
            player.setOnBufferingUpdateListener(null);
            player.setOnInfoListener(null);
            player.setOnPreparedListener(null);
            player.setOnSeekCompleteListener(null);
        }
    }

    @NonNull
    PlayerState getState() {
        synchronized (state) {
            return state.get();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        checkMainThread();
        if (null != listener) {
            listener.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        checkMainThread();
        synchronized (state) {
            state.set(PlayerState.PLAYBACK_COMPLETED);
        }
        if (null != listener) {
            listener.onPlaybackCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        checkMainThread();
        synchronized (state) {
            state.set(PlayerState.ERROR);
        }
        // Every error is marked handled by returning true, which keeps MediaPlayer from also
        // calling onCompletion. The listener only hears about unknown errors and server death; any
        // other code just leaves the state at ERROR.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                if (null != listener) {
                    listener.onError(what, extra);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        checkMainThread();
        if (null != listener) {
            listener.onInfo(what);
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The listener is notified through a posted task, so onVideoPrepared runs after this
        // method has already called start and the state has moved to STARTED.
        state.set(PlayerState.PREPARED);
        if (null != listener) {
            handler.post(new VideoPreparedTask(listener));
        }
        start();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int w, int h) {
        checkMainThread();
        if (null != listener) {
            listener.onVideoSizeChanged(w, h);
        }
    }

    public interface PlayerListener {
        @MainThread
        void onInfo(int what);

        @MainThread
        void onError(int what, int extra);

        @MainThread
        void onVideoPrepared();

        @MainThread
        void onVideoSizeChanged(int width, int height);

        @MainThread
        void onBufferingUpdate(int percent);

        @MainThread
        void onPlaybackCompleted();
    }

    /**
     * Captures the listener at posting time, so a later setListener call does not redirect a
     * notification already queued.
     */
    private static class VideoPreparedTask implements Runnable {
        @NonNull
        private final PlayerListener listener;

        private VideoPreparedTask(@NonNull PlayerListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            listener.onVideoPrepared();
        }
    }

    /**
     * Named after the MediaPlayer lifecycle stages. The value only moves when this class's own
     * methods or callbacks set it; it is never read back from the player.
     */
    enum PlayerState {
        IDLE,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        PLAYBACK_COMPLETED,
        END,
        ERROR
    }

}
