/*
 * openUrl sends a URL without an http or https scheme to an ACTION_VIEW intent; otherwise it
 * builds a WebView inside a full-screen PopupWindow and stores it in the static popup field. clear
 * dismisses that stored popup. The popup's dismiss listener resets the field only if it still
 * points at its own window, destroys the WebView, and then calls the caller's listener. All of
 * this runs on the UI thread.
 */
package com.privito.sdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

/**
 * Opens an ad's landing page in a full-screen popup WebView over the activity (one at a time);
 * other schemes (market:, tel: ...) go to the app that handles them.
 */
public final class BrowserUtils {

    @Nullable
    private static PopupWindow popup;

    private BrowserUtils() {
    }

    @UiThread
    public static void openUrl(@NonNull Activity activity, @NonNull String url,
                               @Nullable WebViewClient client,
                               @Nullable PopupWindow.OnDismissListener dismissListener) {
        final Uri uri = Uri.parse(url);
        // The scheme check is case-sensitive, and a URL with no scheme (null) also takes the
        // intent path; the dismiss listener is called right away because no popup is shown.
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                PrivitoLogger.error("No activity for " + url);
            }
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
            return;
        }
        // Closes any earlier popup first; its own dismiss listener still runs and destroys that
        // WebView.
        clear();
        final WebView webView = new WebView(activity);
        webView.setBackgroundColor(Color.WHITE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(client != null ? client : new WebViewClient());
        webView.loadUrl(url);
        final PopupWindow window = new PopupWindow(webView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // clear() nulls popup before dismissing, and a newer openUrl replaces it, so only
                // a dismiss that did not come through either of these resets the field here.
                if (popup == window) {
                    popup = null;
                }
                webView.destroy();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        popup = window;
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Closes the open popup, if any.
     */
    @UiThread
    public static void clear() {
        final PopupWindow window = popup;
        // The field is nulled before dismiss, so the listener's identity check finds it already
        // cleared.
        popup = null;
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }
}
