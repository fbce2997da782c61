package com.privito.sdk.mediation;

import android.support.annotation.NonNull;

/**
 * An ad loaded in phases: its resources, then (when video is allowed) a check of its video, then
 * completion. The listener decides between the phases.
 */
public interface PhasedLoadable {

    void loadAdResources(@NonNull Listener listener);

    void checkVideoAvailable(@NonNull Listener listener);

    void completeLoading();

    boolean isVideoAllowed();

    boolean isVideoAvailable();

    void setVideoAvailable(boolean videoAvailable);

    interface Listener {
        void onResourcesLoaded(@NonNull PhasedLoadable loadable);

        void onVideoChecked(boolean isVideoAvailable, @NonNull PhasedLoadable loadable);
    }
}
