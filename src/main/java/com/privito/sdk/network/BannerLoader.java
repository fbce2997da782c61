/*
 * Loads one ad for a banner slot and keeps the result for later display. load sends a
 * HandshakeRequest built from the banner config, session id and request data. It then parses the
 * returned ad parameters into a ParsedAd and caches a ShowAdCommand that getBanner returns. load
 * is meant for a worker thread, and the cache and cancel flag are volatile so other threads read
 * their latest values.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.mediation.NativeAdData;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.network.response.AdResponse;

import java.io.IOException;
import java.util.Map;

public class BannerLoader implements Loader.Loadable {
    @NonNull private final String session;
    @NonNull private final Context context;
    @NonNull private final HandshakeRequest request;
    /**
     * Null until a load succeeds with a usable ad. It is set back to null when the server returns
     * no parsable ad under a non-OK status.
     */
    @Nullable private volatile ShowAdCommand bannerCache;
    private volatile boolean canceled;

    public BannerLoader(@NonNull Context applicationContext,
                        @NonNull BannerConfig bannerConfig,
                        @NonNull String sessionUUID,
                        @NonNull String requestData) {
        // The session UUID is passed as the handshake request's mediationToken argument, so the ad
        // request carries it under the mediationToken key.
        this(applicationContext, sessionUUID, new HandshakeRequest(
                bannerConfig.getAdUnitId(),
                bannerConfig.getType(),
                bannerConfig.getSize(),
                sessionUUID,
                requestData));
    }

    @VisibleForTesting
    BannerLoader(@NonNull Context applicationContext,
                 @NonNull String sessionUUID,
                 @NonNull HandshakeRequest request) {
        this.context = applicationContext;
        this.session = sessionUUID;
        this.request = request;
    }

    @Nullable
    public ShowAdCommand getBanner() {
        return bannerCache;
    }

    @Override
    public void cancelLoad() {
        canceled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return canceled;
    }

    @WorkerThread
    @Override
    public void load() throws IOException, InterruptedException {
        // The cast relies on HandshakeRequest parsing replies into AdResponse, which its
        // parseResponse does. Network, handshake and do-not-disturb failures propagate out of load
        // as IOException.
        final AdResponse advertResponse = (AdResponse) request.request(context);

        final ParsedAd advertData = new ParsedAd.AdBuilder(advertResponse.getAdParams()).build();
        // A missing ad is only an error when the server reported OK. Status OK with no adNetworkId
        // throws; a non-OK status with the same parameters just clears the cache.
        if (advertResponse.getStatus() == ResponseStatus.OK && advertData == null) {
            throw new IOException("Parsing exception in server response");
        } else if (advertData == null) {
            bannerCache = null;
        } else {
            bannerCache = new ShowAdCommand(
                    session,
                    advertData.adNetworkId,
                    advertData.html,
                    advertData.videoUrl,
                    advertData.vast,
                    advertData.nativeAdData);
        }
    }

    /**
     * Immutable result of parsing. Only adNetworkId is required; the other fields are the
     * alternative kinds of ad content.
     */
    private static class ParsedAd {
        @NonNull private final String adNetworkId;
        @Nullable private final String html;
        @Nullable private final String videoUrl;
        @Nullable private final String vast;
        @Nullable private final NativeAdData nativeAdData;

        private ParsedAd(@NonNull String adNetworkId, @Nullable String html,
                         @Nullable String videoUrl, @Nullable String vast, @Nullable NativeAdData nativeAdData) {
            this.adNetworkId = adNetworkId;
            this.html = html;
            this.videoUrl = videoUrl;
            this.vast = vast;
            this.nativeAdData = nativeAdData;
        }

        private static class AdBuilder {
            @Nullable private final String adNetworkId;
            @Nullable private final String html;
            @Nullable private final String videoUrl;
            @Nullable private final String vast;
            @Nullable private final NativeAdData.Builder nativeAdDataBuilder;

            /**
             * Absent keys become null fields. The native-ad builder always receives the whole
             * parameter map, not a subset.
             */
            private AdBuilder(@NonNull Map<String, String> jsonParams) {
                adNetworkId = jsonParams.get("adNetworkId");
                html = jsonParams.get("html");
                videoUrl = jsonParams.get("videoUrl");
                vast = jsonParams.get("vast");
                nativeAdDataBuilder = new NativeAdData.Builder(jsonParams);
            }

            @Nullable
            private ParsedAd build() {
                // Returns null when adNetworkId is null or empty, or when any of html, videoUrl or
                // vast is present while there is no native-ad builder. Otherwise all fields are
                // copied and native data is built from the builder when it exists.
                return TextUtils.isEmpty(adNetworkId) ||
                        (!(TextUtils.isEmpty(html) && TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(vast)) && nativeAdDataBuilder == null)
                        ? null
                        : new ParsedAd(adNetworkId, html, videoUrl, vast, nativeAdDataBuilder != null ? nativeAdDataBuilder.build() : null);
            }
        }
    }
}
