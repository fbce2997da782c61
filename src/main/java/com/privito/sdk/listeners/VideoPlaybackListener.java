/*
 * Callbacks for when a video starts playing and when it finishes.
 */
package com.privito.sdk.listeners;

public interface VideoPlaybackListener {
    void onVideoStarted();

    void onVideoCompleted();
}
