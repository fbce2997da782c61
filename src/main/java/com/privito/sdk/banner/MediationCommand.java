/*
 * Base for commands that carry an ad network id, an optional mediation token and the request type;
 * subclasses such as ShowAdCommand fix the type in their constructor and add payload fields, and
 * all three values are final after construction.
 */
package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class MediationCommand {

    @NonNull
    protected final String adNetworkId;

    @NonNull
    protected final AdRequestType type;

    @Nullable
    protected final String mediationToken;

    protected MediationCommand(@NonNull final AdRequestType type,
                               @Nullable final String mediationToken,
                               @NonNull final String adNetworkId) {
        this.type = type;
        this.mediationToken = mediationToken;
        this.adNetworkId = adNetworkId;
    }

    @NonNull
    public AdRequestType getType() {
        return type;
    }

    @Nullable
    public String getMediationToken() {
        return mediationToken;
    }

    @NonNull
    public String getAdNetworkId() {
        return adNetworkId;
    }

    @Override
    public String toString() {
        // The token and network id are quoted, so a null token prints as 'null'.
        return "MediationCommand{" +
                "type=" + type +
                ", mediationToken='" + mediationToken + '\'' +
                ", adNetworkId='" + adNetworkId + '\'' +
                '}';
    }
}
