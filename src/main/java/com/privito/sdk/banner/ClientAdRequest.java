/*
 * Mediation command for an ad loaded on the client through another network, with network-specific
 * parameters. BaseBannerAd sends load results only for this command type.
 */
package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.Map;

public class ClientAdRequest extends MediationCommand {

    @NonNull
    protected final Map<String, String> params;

    public ClientAdRequest(@Nullable String mediationToken, String adNetworkId,
                           @NonNull Map<String, String> params) {
        super(AdRequestType.GET_CLIENT_AD, mediationToken, adNetworkId);
        // An unmodifiable view, so callers cannot change it, but changes to the passed map still
        // show through.
        this.params = Collections.unmodifiableMap(params);
    }

    @NonNull
    public Map<String, String> getParams() {
        return params;
    }
}
