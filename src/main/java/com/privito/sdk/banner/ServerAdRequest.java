package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ServerAdRequest extends MediationCommand {

    @NonNull
    private final String adId;

    public ServerAdRequest(@Nullable String mediationToken, @NonNull String adId) {
        // Always GET_SERVER_AD with the fixed network id "privito", so load results of these
        // commands are not reported to the server.
        super(AdRequestType.GET_SERVER_AD, mediationToken, "privito");
        this.adId = adId;
    }

    @NonNull
    public String getAdId() {
        return adId;
    }

}
