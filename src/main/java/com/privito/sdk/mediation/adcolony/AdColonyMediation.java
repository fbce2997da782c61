/*
 * Supplies the mediation config for the adcolony network, and video is the only ad type it builds;
 * the standard, fullscreen and native builders throw InvalidConfigurationException. It holds local
 * arguments (store and version), which Builder can change. Building a video adapter replaces the
 * version with the host app's version name, joins the result with the request's server parameters
 * into a validated Args, and hands that to AdColonyVideoMediationAdapter. available depends only
 * on the API level.
 */
package com.privito.sdk.mediation.adcolony;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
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

public class AdColonyMediation implements MediationConfig {

    @NonNull
    private static final String ADCOLONY = "adcolony";

    @Nullable
    private static String getPackageVersion(@NonNull Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return (packageInfo == null || packageInfo.versionName == null) ? null : packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }

    @NonNull
    private final Args.LocalArgs localArgs;

    public AdColonyMediation() {
        // Empty local arguments build with the defaults: store "google" and version "1.0".
        this(new Args.LocalArgs.Builder().build());
    }

    private AdColonyMediation(@NonNull Args.LocalArgs localArgs) {
        this.localArgs = localArgs;
    }

    @NonNull
    public Builder newBuilder() {
        // The builder copies the current local arguments, so changes made through it yield a new
        // instance and leave this one as it is.
        return new Builder(this);
    }

    @Override
    @NonNull
    public List<String> names() {
        return Collections.singletonList(ADCOLONY);
    }

    @Override
    @WorkerThread
    public boolean available(@NonNull Context context) {
        // The context is not used; the check is API level 14 or higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    @NonNull
    @Override
    @UiThread
    public StandardMediationAdapter buildStandardAdAdapter(@NonNull Activity activity, @NonNull ViewGroup parentViewGroup, @NonNull AdRequestData requestData, @NonNull MediationListener mediationListener, @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException {
        // Standard ads are rejected outright, with the network name in the message.
        throw new InvalidConfigurationException("[StandardAd] not supported on [" + name() + "]");
    }

    @NonNull
    @Override
    @UiThread
    public FullscreenMediationAdapter buildFullscreenAdAdapter(@NonNull Activity activity, @NonNull AdRequestData requestData, @NonNull MediationListener mediationListener, @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException {
        throw new InvalidConfigurationException("[FullscreenAd] not supported on [" + name() + "]");
    }

    @NonNull
    @Override
    @UiThread
    public VideoMediationAdapter buildVideoAdAdapter(@NonNull Activity activity, @NonNull AdRequestData requestData, boolean videoOnly, @NonNull MediationListener mediationListener, @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException {
        // Throws before any adapter exists when the server parameters lack appid, zoneid or
        // allZoneIds; the adapter constructor can also throw if AdColony setup fails.
        final Args args = buildArgs(activity, requestData);
        return new AdColonyVideoMediationAdapter(args, activity, mediationListener, mediationLogger);
    }

    @NonNull
    @Override
    @UiThread
    public NativeMediationAdapter buildNativeAdAdapter(@NonNull Context context, @NonNull String adNetworkId, @NonNull AdRequestData adRequestData, boolean videoAllowed, @NonNull MediationListener mediationListener, @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException {
        throw new InvalidConfigurationException("[NativeAd] not supported on [" + name() + "]");
    }

    @NonNull
    private Args buildArgs(@NonNull Context context, @NonNull AdRequestData adRequestData) throws InvalidConfigurationException {
        // Any stored version is replaced by the app's version name on every call; a null name
        // becomes "1.0" in build.
        final Args.LocalArgs localArgs = this.localArgs.newBuilder().setVersion(getPackageVersion(context)).build();
        // Passes both parts as builders, so Args.build validates the server side while the local
        // side is rebuilt with its defaults already filled.
        return new Args.Builder().setServerArgs(new Args.ServerArgs.Builder(adRequestData.serverParameters)).setLocalArgs(new Args.LocalArgs.Builder(localArgs)).build();
    }

    public static class Builder {

        @Nullable
        private Args.LocalArgs.Builder localArgs;

        public Builder(@NonNull AdColonyMediation origin) {
            localArgs = new Args.LocalArgs.Builder(origin.localArgs);
        }

        public Builder() {
        }

        @NonNull
        public Builder setStore(@NonNull String store) {
            if (localArgs == null) {
                localArgs = new Args.LocalArgs.Builder();
            }
            localArgs.setStore(store);
            return this;
        }

        @NonNull
        public AdColonyMediation build() {
            // With nothing set, the result matches the default constructor.
            if (localArgs == null) {
                localArgs = new Args.LocalArgs.Builder();
            }
            return new AdColonyMediation(localArgs.build());
        }

    }

    @Override
    @NonNull
    public String name() {
        return ADCOLONY;
    }

}
