/*
 * A WebView that pushes MRAID state into the loaded ad by building calls on the page's mraid
 * object and injecting them as JavaScript. Each notify method formats one call, converting pixel
 * geometry to density-independent units through px2dip, and passes it to injectJavaScript.
 * injectJavaScript runs the script only while the view has not been destroyed. destroy marks the
 * view destroyed and detaches it from its parent, so later notifications do nothing.
 */
package com.privito.sdk.mraid;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;

public class MRAIDWebView extends WebView {
    private static final String TAG = "MRAIDWebView-";
    @Nullable
    private static final String MRAID_SOURCE = MRAIDAssets.mraidJs();

    private boolean isDestroyed;

    public MRAIDWebView(final Context context) {
        super(context);
    }

    public MRAIDWebView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MRAIDWebView(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MRAIDWebView(final Context context, final AttributeSet attributeSet,
                        final int defStyleAttr, final int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MRAIDWebView(final Context context, final AttributeSet attributeSet, final int defStyle,
                        final boolean privateBrowsing) {
        super(context, attributeSet, defStyle, privateBrowsing);
    }

    /**
     * This function injects a JavaScript string into the loaded content in the webview.
     */
    @UiThread
    void injectJavaScript(@Nullable final String string) {
        // Null and empty strings are skipped before any evaluation.
        if (TextUtils.isEmpty(string)) {
            return;
        }

        if (!isDestroyed()) {
            // Above API level KITKAT the script runs through evaluateJavascript with no result
            // callback. On older levels it is loaded as a javascript: URL, which also runs it in
            // the current page.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                evaluateJavascript(string, null);
            } else {
                loadUrl("javascript:" + string);
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The flag is set right after super.destroy, so every later injectJavaScript call returns
        // without touching the released WebView.
        isDestroyed = true;

        // Removing the view from its parent keeps a destroyed view out of the layout.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }

        removeAllViews();
    }

    public boolean isDestroyed() {
        return isDestroyed;
    }

    void notifyReady() {
        injectJavaScript("mraid.fireReadyEvent();");
    }

    @UiThread
    void notifyStateChange(final int state) {
        // The state is an index into this array: 0 loading, 1 default, 2 expanded, 3 resized, 4
        // hidden. For example, 2 injects "mraid.fireStateChangeEvent('expanded');". A value
        // outside 0 to 4 throws ArrayIndexOutOfBoundsException before anything is injected.
        injectJavaScript("mraid.fireStateChangeEvent('"
                + new String[]{"loading", "default", "expanded", "resized", "hidden"}[state] + "');");
    }

    void notifyViewableChange(final boolean viewable) {
        injectJavaScript("mraid.fireViewableChangeEvent(" + viewable + ");");
    }

    void notifyCurrentPosition(@NonNull final Rect currentPosition,
                               @NonNull final DisplayMetrics metrics) {
        // Sends left, top, width and height in that order, each converted to dp. A Rect of
        // (0,0,720,1280) at 320 dpi becomes setCurrentPosition(0,0,360,640).
        injectJavaScript(
                "mraid.setCurrentPosition(" +
                        px2dip(currentPosition.left, metrics) + "," +
                        px2dip(currentPosition.top, metrics) + "," +
                        px2dip(currentPosition.width(), metrics) + "," +
                        px2dip(currentPosition.height(), metrics) +
                        ");");
    }

    void notifyDefaultPosition(@NonNull final Rect defaultPosition,
                               @NonNull final DisplayMetrics metrics) {
        injectJavaScript(
                "mraid.setDefaultPosition(" +
                        px2dip(defaultPosition.left, metrics) + "," +
                        px2dip(defaultPosition.top, metrics) + "," +
                        px2dip(defaultPosition.width(), metrics) + "," +
                        px2dip(defaultPosition.height(), metrics) +
                        ");");
    }

    void notifyMaxSize(@NonNull final MRAIDView.Size maxSize,
                       @NonNull final DisplayMetrics metrics) {
        injectJavaScript(
                "mraid.setMaxSize(" +
                        px2dip(maxSize.width, metrics) + "," +
                        px2dip(maxSize.height, metrics) +
                        ");");
    }

    void notifyScreenSize(@NonNull final MRAIDView.Size screenSize,
                          @NonNull final DisplayMetrics metrics) {
        injectJavaScript(
                "mraid.setScreenSize(" +
                        px2dip(screenSize.width, metrics) + "," +
                        px2dip(screenSize.height, metrics) +
                        ");");
    }

    /**
     * "inline" is sent for every placement that is not an interstitial.
     */
    void notifyPlacementType(final boolean isInterstitial) {
        injectJavaScript("mraid.setPlacementType('" + (isInterstitial ? "interstitial" : "inline") + "');");
    }

    /**
     * Each of the five features is reported unsupported in its own setSupports call.
     */
    void notifySupportedServices() {
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.CALENDAR, false);");
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.INLINEVIDEO, false);");
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.SMS, false);");
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.STOREPICTURE, false);");
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.TEL, false);");
    }

    // Converts pixels to density-independent pixels (160 dpi baseline).
    private static int px2dip(final int px, @NonNull final DisplayMetrics metrics) {
        // The integer arithmetic truncates. 100 px at 320 dpi gives 100*160/320 = 50, and 99 px at
        // 480 dpi gives 15840/480 = 33.
        return px * DisplayMetrics.DENSITY_DEFAULT / metrics.densityDpi;
    }
}
