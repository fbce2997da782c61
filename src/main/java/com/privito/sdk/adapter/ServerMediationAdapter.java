/*
 * Holds the server-loading steps shared by the banner, fullscreen, native and video adapters. The
 * constructor checks the request and builds one BannerLoader, and loadAd starts it on a lazily
 * created Loader with this object as callback. Subclasses handle onLoadCompleted, while
 * cancellation and IO errors are each turned into a single ERROR failure here. Once invalidateAd
 * sets the invalidated flag, the flag stays set and every callback returns without reporting.
 */
package com.privito.sdk.adapter;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.ServerAdRequest;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.network.BannerLoader;
import com.privito.sdk.network.HandshakeException;
import com.privito.sdk.network.Loader;
import com.privito.sdk.utils.PrivitoLogger;

import java.io.IOException;

abstract class ServerMediationAdapter implements MediationAdapter, Loader.Callback {

    @NonNull
    protected final ServerAdRequest adParams;
    @NonNull
    protected final Context context;
    @NonNull
    protected final MediationListener listener;
    @NonNull
    private final Loader.Loadable loadable;
    @Nullable
    private Loader loader;
    /**
     * Shared with subclasses, whose onLoadCompleted checks it before touching the listener.
     */
    protected boolean invalidated;

    ServerMediationAdapter(@NonNull Context context,
                           @NonNull ServerAdRequest adParams,
                           @NonNull BannerConfig bannerConfig,
                           @NonNull MediationListener listener) throws InvalidConfigurationException {
        final String adId = adParams.getAdId();
        final String token = adParams.getMediationToken();
        // A null or empty ad id or mediation token fails construction, so a loader is never built
        // without them.
        if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(token)) {
            throw new InvalidConfigurationException("Not all mandatory parameters are present");
        }
        this.context = context;
        this.adParams = adParams;
        this.listener = listener;
        loadable = new BannerLoader(context, bannerConfig, token, adId);
    }

    @Override
    @CallSuper
    @UiThread
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @Override
    @CallSuper
    @UiThread
    public void loadAd() {
        // Reuses the same loadable on each call, and the loader is created on first use.
        getLoader().startLoading(loadable, this);
    }

    @Override
    @CallSuper
    public void interruptLoadAd() {
        // Once invalidated, a repeated interrupt reports nothing, so this path gives the listener
        // at most one failure.
        if (invalidated) {
            return;
        }
        invalidateAd();
        listener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    @CallSuper
    public void invalidateAd() {
        invalidated = true;
        if (loader != null) {
            // Releasing and dropping the loader means a later loadAd would start a fresh Loader
            // through getLoader.
            loader.release();
            loader = null;
        }
    }

    @Override
    public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
        if (invalidated) {
            return;
        }
        listener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException e) {
        if (invalidated) {
            return;
        }
        // Handshake failures are logged by message only, while other IO errors also log the stack
        // trace.
        if (e instanceof HandshakeException) {
            PrivitoLogger.error(e.getMessage());
        } else {
            PrivitoLogger.error(e.getMessage(), e);
        }
        listener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @NonNull
    @VisibleForTesting
    Loader getLoader() {
        if (loader == null) {
            loader = new Loader("Privito_Loader_ServerAdMediation");
        }
        return loader;
    }
}
