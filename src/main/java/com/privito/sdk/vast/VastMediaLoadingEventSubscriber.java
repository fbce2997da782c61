/*
 * Ties one media caching request to listener callbacks through EventManager. sendLoaded and
 * sendError post intents that carry the original URL. Each subscriber, registered with the actions
 * from getEventActions, forwards only events whose URL equals its own. Several subscribers for the
 * same URL each receive the event.
 */
package com.privito.sdk.vast;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Hears the outcome of caching one VAST media file, matched by its original URL.
 */
public class VastMediaLoadingEventSubscriber implements EventSubscriber {

    private static final String ACTION_LOADED = "com.privito.sdk.vast.action.MEDIA_LOADED";
    private static final String ACTION_ERROR = "com.privito.sdk.vast.action.MEDIA_ERROR";
    private static final String EXTRA_ORIGIN_URL = "com.privito.sdk.vast.extra.ORIGIN_URL";
    private static final String EXTRA_CACHED_URL = "com.privito.sdk.vast.extra.CACHED_URL";
    private static final String EXTRA_ERROR = "com.privito.sdk.vast.extra.ERROR";

    public interface Listener {
        void onLoaded(@NonNull String originUrl, @NonNull String cachedUrl);

        void onError(@NonNull String originUrl, @Nullable String errorMessage);
    }

    @NonNull
    private final String originUrl;
    @Nullable
    private Listener listener;

    public VastMediaLoadingEventSubscriber(@NonNull String originUrl) {
        this.originUrl = originUrl;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @NonNull
    public static String[] getEventActions() {
        // Returns a new array on each call, so a caller can't alter the actions others subscribe
        // with.
        return new String[]{ACTION_LOADED, ACTION_ERROR};
    }

    public static void sendLoaded(@NonNull Context context, @NonNull String originUrl, @NonNull String cachedUrl) {
        EventManager.getInstance().post(context, new Intent(ACTION_LOADED)
                .putExtra(EXTRA_ORIGIN_URL, originUrl)
                .putExtra(EXTRA_CACHED_URL, cachedUrl));
    }

    public static void sendError(@NonNull Context context, @NonNull String originUrl, @Nullable String errorMessage) {
        // The error message may be null, and it then reads back as null in onEvent.
        EventManager.getInstance().post(context, new Intent(ACTION_ERROR)
                .putExtra(EXTRA_ORIGIN_URL, originUrl)
                .putExtra(EXTRA_ERROR, errorMessage));
    }

    @Override
    public void onEvent(@NonNull Intent event) {
        // Events are dropped while no listener is set or when they concern another URL. A dropped
        // event is not replayed when a listener is set later.
        if (listener == null || !originUrl.equals(event.getStringExtra(EXTRA_ORIGIN_URL))) {
            return;
        }
        if (ACTION_LOADED.equals(event.getAction())) {
            listener.onLoaded(originUrl, event.getStringExtra(EXTRA_CACHED_URL));
        } else {
            // Any action other than loaded is treated as an error. This holds when the subscriber
            // is registered with exactly getEventActions.
            listener.onError(originUrl, event.getStringExtra(EXTRA_ERROR));
        }
    }
}
