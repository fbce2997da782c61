/*
 * Forwards MRAID requests to open or close the in-app browser to BrowserUtils, so MRAID code uses
 * two static calls and shares BrowserUtils' single popup slot.
 */
package com.privito.sdk.mraid;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.privito.sdk.utils.BrowserUtils;

/**
 * The MRAID name of {@link BrowserUtils}.
 */
final class WebViewPopup {

    private WebViewPopup() {
    }

    static void show(@NonNull Activity activity, @NonNull String url, @Nullable WebViewClient client,
                     @Nullable PopupWindow.OnDismissListener dismissListener) {
        BrowserUtils.openUrl(activity, url, client, dismissListener);
    }

    /**
     * Closes whichever popup BrowserUtils currently holds, including one opened outside MRAID
     * code.
     */
    static void close() {
        BrowserUtils.clear();
    }
}
