package com.privito.sdk.mraid;

/**
 * The creative's requests that leave the ad: the browser, phone, SMS, calendar, video and picture.
 */
public interface MRAIDNativeFeatureListener {
    void mraidNativeFeatureCallTel(String url);

    void mraidNativeFeatureCreateCalendarEvent(String eventJSON);

    void mraidNativeFeaturePlayVideo(String url);

    void mraidNativeFeatureOpenBrowser(String url);

    void mraidNativeFeatureSendSms(String url);

    void mraidNativeFeatureStorePicture(String url);
}
