package com.privito.sdk.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.privito.sdk.banner.EndpointMap;

/**
 * Builds API endpoint urls. It depends on {@link com.privito.sdk.banner.EndpointMap} and AdUnit.
 */
public class EndpointUrls {

    /**
     * Handshake endpoint.
     *
     * @param adPlaceId
     * the AdPlaceId of current ad
     *
     * @param deviceId
     * the DeviceId of current device
     *
     * @return the handshake url
     */
    @NonNull
    public static String buildHandshakeUrl(String adPlaceId, String deviceId) {
        // The ids are appended without URL encoding, so they must not contain characters such as
        // '&', '=' or spaces.
        return EndpointMap.getHandshakeUrl() + "/v4/handshake?adPlaceId=" + adPlaceId + "&deviceId=" + deviceId;
    }

    /**
     * Ad place mediation url.
     *
     * @param adPlaceId
     * the AdPlaceId of current ad
     *
     * @return the url, or null if no endpoint is known for the ad place
     */
    @Nullable
    public static String getMediationUrl(String adPlaceId) {
        // All ad place URLs share the same per-ad-place prefix and differ only in the endpoint
        // name.
        return buildEndpointUrl(adPlaceId, "mediation");
    }

    /**
     * Ad place ad getting url.
     *
     * @param adPlaceId
     * the AdPlaceId of current ad
     *
     * @return the url, or null if no endpoint is known for the ad place
     */
    @Nullable
    public static String getAdUrl(String adPlaceId) {
        return buildEndpointUrl(adPlaceId, "getAd");
    }

    /**
     * Ad place impression url.
     *
     * @param adPlaceId
     * the AdPlaceId of current ad
     *
     * @return the url, or null if no endpoint is known for the ad place
     */
    @Nullable
    public static String getImpressionUrl(String adPlaceId) {
        return buildEndpointUrl(adPlaceId, "impression");
    }

    /**
     * Ad place clicks url.
     *
     * @param adPlaceId
     * the AdPlaceId of current ad
     *
     * @return the url, or null if no endpoint is known for the ad place
     */
    @Nullable
    public static String getClickUrl(String adPlaceId) {
        return buildEndpointUrl(adPlaceId, "click");
    }

    /**
     * Ad place client ad report url.
     *
     * @param adPlaceId
     * the AdPlaceId of current ad
     *
     * @return the url, or null if no endpoint is known for the ad place
     */
    @Nullable
    public static String getReportClientAdUrl(String adPlaceId) {
        return buildEndpointUrl(adPlaceId, "reportClientAd");
    }

    /**
     * Ad place video completed url.
     *
     * @param adPlaceId
     * the AdPlaceId of current ad
     *
     * @return the url, or null if no endpoint is known for the ad place
     */
    @Nullable
    public static String getVideoCompletedUrl(String adPlaceId) {
        return buildEndpointUrl(adPlaceId, "videoCompleted");
    }

    /**
     * The endpoint name is appended directly with no separator, so any trailing '/' must already
     * be in the prefix from EndpointMap.
     */
    @Nullable
    private static String buildEndpointUrl(@NonNull final String adPlaceId, @NonNull final String endpoint) {
        final String endpointPrefix = EndpointMap.getInstance().getEndpoint(adPlaceId);
        // A null or empty prefix means the ad place is unknown. Null is returned instead of a URL
        // consisting of the name alone.
        return TextUtils.isEmpty(endpointPrefix) ? null : endpointPrefix + endpoint;
    }

}
