package com.privito.sdk.mediation;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * What a {@link MediationAdapter} reports. The url lists are third-party trackers to call with the
 * event.
 */
public interface MediationListener {
    void onStartLoad(@NonNull NetworkTimeout timeout);

    void onFailedToLoad(@NonNull AdapterStatus status);

    void onBannerLoaded();

    void onBannerShow();

    void onBannerShow(@NonNull List<String> impressionUrls);

    void onBannerClicked();

    void onBannerClicked(@NonNull List<String> clickUrls, @NonNull List<String> impressionUrls);

    void onBannerClose();

    void onVideoComplete();
}
