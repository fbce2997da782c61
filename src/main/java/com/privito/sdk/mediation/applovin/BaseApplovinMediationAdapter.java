/*
 * Shared base for both AppLovin adapters. It checks that sdkKey is present and obtains the
 * AppLovin SDK instance for that key. It also holds the listener, the logger and the destroyed
 * flag that subclasses check at the start of their callbacks. A static helper maps AppLovin error
 * codes to adapter statuses.
 */
package com.privito.sdk.mediation.applovin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Map;

abstract class BaseApplovinMediationAdapter {
    /**
     * Server parameter key that must hold a non-empty AppLovin SDK key.
     */
    @NonNull
    @VisibleForTesting
    private static final String SDK_KEY = "sdkKey";
    @NonNull
    protected final AppLovinSdk sdk;
    @NonNull
    final MediationListener mediationListener;
    @NonNull
    final MediationLogger mediationLogger;
    /**
     * Set only by subclass invalidateAd methods and never cleared, so an invalidated adapter stays
     * inert.
     */
    boolean isDestroyed;

    BaseApplovinMediationAdapter(@NonNull final Context context,
                                 @NonNull final Map<String, String> serverParameters,
                                 @NonNull final MediationListener mediationListener,
                                 @NonNull final MediationLogger logger) throws InvalidConfigurationException {
        final String sdkKey = serverParameters.get(SDK_KEY);
        // Catches both a missing key and an empty value, and throws before any field is assigned.
        if (TextUtils.isEmpty(sdkKey)) {
            throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]!", SDK_KEY, sdkKey));
        }

        this.mediationListener = mediationListener;
        this.mediationLogger = logger;
        // The instance is looked up by sdkKey, with default settings created for each adapter.
        sdk = AppLovinSdk.getInstance(sdkKey, new AppLovinSdkSettings(), context);
    }

    /**
     * Lets tests inject an sdk without any server parameters.
     */
    @VisibleForTesting
    BaseApplovinMediationAdapter(@NonNull final MediationListener mediationListener,
                                 @NonNull final MediationLogger logger,
                                 @NonNull final AppLovinSdk sdk) {
        this.mediationListener = mediationListener;
        this.mediationLogger = logger;
        this.sdk = sdk;
    }

    // AppLovin error codes -300 and 204 mean no ad was available
    @NonNull
    static AdapterStatus getResponseStatus(final int errorCode) {
        // Any other code, for example -1, becomes ERROR.
        return (errorCode == -300) || (errorCode == 204) ? AdapterStatus.EMPTY : AdapterStatus.ERROR;
    }
}
