/*
 * Registers AppLovin with the mediation layer. It reports availability by API level and answers to
 * the single name "applovin". It builds adapters for the two supported formats, native and
 * fullscreen, passing each one the request's server parameters. Requests for standard and video
 * formats always throw InvalidConfigurationException, so callers must be ready to handle that
 * exception for those formats.
 */
package com.privito.sdk.mediation.applovin;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.privito.sdk.mediation.AdRequestData;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationConfig;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.privito.sdk.mediation.VideoMediationAdapter;

import java.util.Collections;
import java.util.List;

public class ApplovinMediation implements MediationConfig {
    /**
     * Used both as the network name and inside the unsupported-format error messages.
     */
    @NonNull
    private static final String APPLOVIN = "applovin";

    @Override
    public boolean available(@NonNull final Context context) {
        // GINGERBREAD is API level 9; the context argument is not consulted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    @Override
    @NonNull
    public String name() {
        return APPLOVIN;
    }

    @Override
    @NonNull
    public List<String> names() {
        // An immutable one-element list holding the same value that name returns.
        return Collections.singletonList(APPLOVIN);
    }

    @Override
    @NonNull
    public NativeMediationAdapter buildNativeAdAdapter(@NonNull final Context context,
                                                       @NonNull final String adNetworkId,
                                                       @NonNull final AdRequestData adRequestData,
                                                       final boolean videoAllowed,
                                                       @NonNull final MediationListener mediationListener,
                                                       @NonNull final MediationLogger logger) throws InvalidConfigurationException {
        // adNetworkId and videoAllowed are ignored; the constructor throws
        // InvalidConfigurationException when sdkKey is missing or empty.
        return new ApplovinNativeMediationAdapter(context, adRequestData.serverParameters, mediationListener, logger);
    }

    @Override
    @NonNull
    public FullscreenMediationAdapter buildFullscreenAdAdapter(@NonNull final Activity activity,
                                                               @NonNull final AdRequestData adRequestData,
                                                               @NonNull final MediationListener mediationListener,
                                                               @NonNull final MediationLogger logger) throws InvalidConfigurationException {
        // Throws InvalidConfigurationException when either sdkKey or placement is missing or empty
        // in the server parameters.
        return new ApplovinInterstitialMediationAdapter(activity, adRequestData.serverParameters, mediationListener, logger);
    }

    @Override
    @NonNull
    public StandardMediationAdapter buildStandardAdAdapter(@NonNull final Activity activity,
                                                           @NonNull final ViewGroup container,
                                                           @NonNull final AdRequestData adRequestData,
                                                           @NonNull final MediationListener mediationListener,
                                                           @NonNull final MediationLogger logger) throws InvalidConfigurationException {
        // Always throws, whatever the parameters, for example "[StandardAd] not supported on
        // [applovin]".
        throw new InvalidConfigurationException("[StandardAd] not supported on [" + APPLOVIN + "]");
    }

    @Override
    @NonNull
    public VideoMediationAdapter buildVideoAdAdapter(@NonNull final Activity activity,
                                                     @NonNull final AdRequestData adRequestData,
                                                     final boolean videoOnly,
                                                     @NonNull final MediationListener mediationListener,
                                                     @NonNull final MediationLogger logger) throws InvalidConfigurationException {
        // Always throws, and the videoOnly flag makes no difference.
        throw new InvalidConfigurationException("[VideoAd] not supported on [" + APPLOVIN + "]");
    }
}
