/*
 * A full-screen activity that shows an MRAID ad built from HTML passed in its Intent, and reports
 * the ad's lifecycle through MRAIDBroadcastReceiver. It broadcasts show when the ad expands, click
 * when the ad opens a URL, and hide when the ad closes, is backed out of, or has no HTML. It
 * forwards resume, pause and destroy to the hosted MRAIDView and acts as that view's listener for
 * both view events and native features.
 */
package com.privito.sdk.mraid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class MraidActivity extends Activity implements MRAIDViewListener, MRAIDNativeFeatureListener {
    @NonNull
    private static final String EXTRA_HTML = "html";

    @Nullable
    private MRAIDView mraidView;

    @NonNull
    public static Intent buildIntent(final @NonNull Context context,
                                     final @NonNull String html) {
        // FLAG_ACTIVITY_NEW_TASK lets callers start the activity from a Context that is not an
        // activity.
        return new Intent(context, MraidActivity.class)
                .putExtra(EXTRA_HTML, html)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this step runs before the
        // view is built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final String html = getIntent().getStringExtra(EXTRA_HTML);
        // Without HTML there is nothing to show, so hide is broadcast before finishing and a
        // waiting listener still learns that the ad ended.
        if (html == null) {
            MRAIDBroadcastReceiver.broadcastHide(this);
            finish();
        } else {
            mraidView = new MRAIDView(this, null, html, this, this, true);
            setContentView(mraidView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mraidView != null) {
            mraidView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mraidView != null) {
            mraidView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mraidView != null) {
            mraidView.destroy();
        }
        // Also closes any WebViewPopup that mraidNativeFeatureOpenBrowser opened.
        WebViewPopup.close();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, and hide is broadcast afterwards so listeners
        // learn the ad was dismissed.
        MRAIDBroadcastReceiver.broadcastHide(this);
    }

    @Override
    public void mraidViewExpand(final MRAIDView mraidView) {
        // Callbacks from any view other than the one this activity created are ignored.
        if (mraidView != this.mraidView) {
            return;
        }
        MRAIDBroadcastReceiver.broadcastShow(this);
    }

    @Override
    public void mraidViewClose(final MRAIDView mraidView) {
        if (mraidView != this.mraidView) {
            return;
        }
        MRAIDBroadcastReceiver.broadcastHide(this);
        finish();
    }

    @Override
    public boolean mraidViewResize(final MRAIDView mraidView, final int width, final int height,
                                   final int offsetX, final int offsetY) {
        // Every resize request is accepted without any change to the layout here.
        return true;
    }

    @Override
    public void mraidViewLoaded(final MRAIDView mraidView) {

    }

    @Override
    public void mraidNativeFeatureOpenBrowser(final String url) {
        // Dismissing the popup finishes the activity; the click is broadcast right after the popup
        // is requested.
        WebViewPopup.show(this, url, null, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
        MRAIDBroadcastReceiver.broadcastClick(this);
    }

    @Override
    public void mraidNativeFeaturePlayVideo(final String url) {

    }

    @Override
    public void mraidNativeFeatureCallTel(final String url) {

    }

    @Override
    public void mraidNativeFeatureCreateCalendarEvent(final String eventJSON) {

    }

    @Override
    public void mraidNativeFeatureSendSms(final String url) {

    }

    @Override
    public void mraidNativeFeatureStorePicture(final String url) {

    }
}
