/*
 * MediationAdapterRegistry files a config under each entry of names(). It calls available() on a
 * worker thread when it collects the names sent to the server. Later it returns the config by
 * name, so that the build method for the ad's format can create an adapter on the main thread.
 * Every build method gets the request data, the listener that receives the adapter's events and a
 * logger, and may throw InvalidConfigurationException instead of returning an adapter.
 */
package com.privito.sdk.mediation;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.view.ViewGroup;

import java.util.List;

/**
 * A client-side ad network: the names the server calls it by and its adapters for each format.
 * Register it with {@code Privito.addMediationAdapter}.
 */
public interface MediationConfig {

    @NonNull
    String name();

    /**
     * Every name listed here maps to this config in the registry; two configs sharing a name leave
     * it with whichever was added last.
     */
    @NonNull
    List<String> names();

    /**
     * Only names whose config returns true here are reported as available; it is annotated for a
     * worker thread, not the main thread.
     */
    @WorkerThread
    boolean available(@NonNull Context context);

    @NonNull
    @UiThread
    StandardMediationAdapter buildStandardAdAdapter(@NonNull Activity activity, @NonNull ViewGroup parentViewGroup,
                                                    @NonNull AdRequestData requestData,
                                                    @NonNull MediationListener mediationListener,
                                                    @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException;

    @NonNull
    @UiThread
    FullscreenMediationAdapter buildFullscreenAdAdapter(@NonNull Activity activity, @NonNull AdRequestData requestData,
                                                        @NonNull MediationListener mediationListener,
                                                        @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException;

    @NonNull
    @UiThread
    VideoMediationAdapter buildVideoAdAdapter(@NonNull Activity activity, @NonNull AdRequestData requestData, boolean videoOnly,
                                              @NonNull MediationListener mediationListener,
                                              @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException;

    /**
     * Unlike the other build methods, this one takes a Context instead of an Activity, plus an ad
     * network id and whether video may be used.
     */
    @NonNull
    @UiThread
    NativeMediationAdapter buildNativeAdAdapter(@NonNull Context context, @NonNull String adNetworkId,
                                                @NonNull AdRequestData adRequestData, boolean videoAllowed,
                                                @NonNull MediationListener mediationListener,
                                                @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException;
}
