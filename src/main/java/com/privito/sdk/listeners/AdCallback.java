package com.privito.sdk.listeners;

import android.support.annotation.NonNull;

import com.privito.sdk.mediation.ResponseStatus;

/**
 * Events of ads, each with the ad it concerns; lets one listener follow several ads.
 */
public interface AdCallback {
    void onAdLoaded(@NonNull Object ad);

    void onAdFailed(@NonNull Object ad, ResponseStatus responseStatus);

    void onAdOpened(@NonNull Object ad);

    void onAdClicked(@NonNull Object ad);

    void onAdClosed(@NonNull Object ad);

    void onAdCompleted(@NonNull Object ad);
}
