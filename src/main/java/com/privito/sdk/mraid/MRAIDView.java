/*
 * MRAIDView keeps an MRAID state that moves from loading to default when the page finishes. From
 * default an ad can be expanded or resized and closed back to default, or closed to hidden. Each
 * change goes through setState so the page hears of it. Viewability is worked out from that state,
 * the pause flag and whether the view is shown, and is sent to the page only when it changes. The
 * close region is a 48 dp button drawn over the web view. It is shown for interstitials and
 * expanded ads unless the creative asked for a custom close.
 */
package com.privito.sdk.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privito.sdk.mraid.internal.MRAIDLog;
import com.privito.sdk.utils.ViewUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows an MRAID creative: the HTML is loaded into an MRAIDWebView with the bridge script
 * (MRAIDAssets) in front of it. The bridge's commands arrive as mraid:// navigations and are turned
 * into listener calls; state, position and viewability go back to the page through MRAIDWebView.
 */
public class MRAIDView extends RelativeLayout {
    // Indexes of the state names in MRAIDWebView.notifyStateChange.
    private static final int STATE_LOADING = 0;
    private static final int STATE_DEFAULT = 1;
    private static final int STATE_EXPANDED = 2;
    private static final int STATE_RESIZED = 3;
    private static final int STATE_HIDDEN = 4;

    private static final String SCHEME = "mraid";
    private static final Pattern HEAD = Pattern.compile("<head[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern HTML = Pattern.compile("<html[^>]*>", Pattern.CASE_INSENSITIVE);

    /**
     * A mutable width and height pair, filled with pixel sizes for the max and screen size
     * notifications.
     */
    public static class Size {
        public int width;
        public int height;

        Size(final int width, final int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final boolean isInterstitial;
    @Nullable
    private final MRAIDViewListener listener;
    @Nullable
    private final MRAIDNativeFeatureListener nativeFeatureListener;
    @NonNull
    private final MRAIDWebView webView;
    @NonNull
    private final TextView closeRegion;
    /**
     * Created by expand and attached to the activity's content view; cleared by close and destroy.
     * It stays null through a resize, which only changes the web view's own size.
     */
    @Nullable
    private RelativeLayout expandedLayout;

    /**
     * Holds one of the STATE_ constants and is changed only through setState, so the page is told
     * every change.
     */
    private int state = STATE_LOADING;
    private boolean useCustomClose;
    private boolean paused;
    /**
     * The last viewability sent to the page; updateViewable compares against it so only changes
     * are reported.
     */
    private boolean viewable;
    /**
     * Makes the interstitial's shown report through mraidViewExpand fire once at most, however
     * often it becomes viewable again.
     */
    private boolean shownReported;

    @SuppressLint("SetJavaScriptEnabled")
    public MRAIDView(@NonNull final Context context,
                     @Nullable final String baseUrl,
                     @NonNull final String html,
                     @Nullable final MRAIDViewListener listener,
                     @Nullable final MRAIDNativeFeatureListener nativeFeatureListener,
                     final boolean isInterstitial) {
        super(context);
        this.listener = listener;
        this.nativeFeatureListener = nativeFeatureListener;
        this.isInterstitial = isInterstitial;

        webView = new MRAIDWebView(context);
        // The bridge and the creative are scripts, so nothing works without JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(new MRAIDWebChromeClient());
        webView.setWebViewClient(new BridgeClient());
        // After loading, every layout change resends the positions so the page's geometry stays
        // current; during loading onPageLoaded sends them once instead.
        webView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom,
                                       final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                if (state != STATE_LOADING) {
                    notifyPositions();
                }
            }
        });

        closeRegion = new TextView(context);
        closeRegion.setText("\u2715");
        closeRegion.setTextColor(Color.WHITE);
        closeRegion.setBackgroundColor(0x80000000);
        closeRegion.setGravity(Gravity.CENTER);
        closeRegion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                close();
            }
        });
        // A square of 48 dp, e.g. 144 px at a density of 3.0.
        final int closeSize = dip2px(48);
        final LayoutParams closeParams = new LayoutParams(closeSize, closeSize);
        closeParams.addRule(ALIGN_PARENT_TOP);
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        closeRegion.setLayoutParams(closeParams);

        webView.setLayoutParams(defaultLayoutParams());
        // place adds the web view first and the close region second, so the close region draws on
        // top.
        place(this);
        updateCloseRegion();
        // The base URL lets relative resource paths in the creative resolve against it.
        webView.loadDataWithBaseURL(baseUrl, withBridge(html), "text/html", "UTF-8", null);
    }

    /**
     * Clearing the pause flag can make the ad viewable again, and the page is told if it does.
     */
    public void onResume() {
        paused = false;
        webView.onResume();
        updateViewable();
    }

    public void onPause() {
        paused = true;
        webView.onPause();
        updateViewable();
    }

    /**
     * The expanded layout sits in the activity's content view, outside this view, so
     * removeAllViews alone would leave it on screen.
     */
    public void destroy() {
        if (expandedLayout != null && expandedLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) expandedLayout.getParent()).removeView(expandedLayout);
        }
        expandedLayout = null;
        webView.destroy();
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching changes isShown(), so viewability is checked again; detaching below does the
        // same in reverse.
        updateViewable();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        updateViewable();
    }

    /**
     * Puts the bridge script first in the page's head, or wraps an HTML fragment in a page.
     */
    @NonNull
    private static String withBridge(@NonNull final String html) {
        final String script = "<script>" + MRAIDAssets.mraidJs() + "</script>";
        final Matcher head = HEAD.matcher(html);
        // For example, "<html><head><title>" gets the script right after "<head>", before anything
        // else in the head.
        if (head.find()) {
            return html.substring(0, head.end()) + script + html.substring(head.end());
        }
        final Matcher page = HTML.matcher(html);
        // For example, "<html><body>x</body></html>" becomes
        // "<html><head><script>…</script></head><body>x</body></html>".
        if (page.find()) {
            return html.substring(0, page.end()) + "<head>" + script + "</head>" + html.substring(page.end());
        }
        // A bare fragment gets a device-width viewport and a body with no margin or padding, so it
        // fills the view from its edge.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + script + "</head><body style=\"margin:0;padding:0\">" + html + "</body></html>";
    }

    private void onPageLoaded() {
        // onPageFinished can fire more than once; only the first call while the state is still
        // LOADING does this setup.
        if (state != STATE_LOADING || webView.isDestroyed()) {
            return;
        }
        // Placement type, services and positions are sent before notifyReady, so they are already
        // set when the page hears it is ready.
        webView.notifyPlacementType(isInterstitial);
        webView.notifySupportedServices();
        notifyPositions();
        setState(STATE_DEFAULT);
        webView.notifyReady();
        MRAIDLog.d("Creative loaded" + (isInterstitial ? " (interstitial)" : ""));
        if (listener != null) {
            listener.mraidViewLoaded(this);
        }
        // Checked last, because updateViewable counts LOADING as not viewable and the state has
        // just become DEFAULT.
        updateViewable();
    }

    private void handleCommand(@NonNull final Uri uri) {
        if (webView.isDestroyed()) {
            return;
        }
        final String command = uri.getHost();
        MRAIDLog.d("MRAID command " + uri);
        if ("open".equals(command)) {
            open(uri.getQueryParameter("url"));
        } else if ("close".equals(command)) {
            close();
        } else if ("expand".equals(command)) {
            expand();
        } else if ("resize".equals(command)) {
            resize(intParameter(uri, "width"), intParameter(uri, "height"),
                    intParameter(uri, "offsetX"), intParameter(uri, "offsetY"));
        } else if ("useCustomClose".equals(command)) {
            // A missing value reads as false; "true" in any letter case reads as true.
            useCustomClose = Boolean.parseBoolean(uri.getQueryParameter("useCustomClose"));
            updateCloseRegion();
        } else if (nativeFeatureListener != null && "createCalendarEvent".equals(command)) {
            nativeFeatureListener.mraidNativeFeatureCreateCalendarEvent(uri.getQueryParameter("eventJSON"));
        } else if (nativeFeatureListener != null && "playVideo".equals(command)) {
            nativeFeatureListener.mraidNativeFeaturePlayVideo(uri.getQueryParameter("url"));
        } else if (nativeFeatureListener != null && "storePicture".equals(command)) {
            nativeFeatureListener.mraidNativeFeatureStorePicture(uri.getQueryParameter("url"));
        }
        // Each command is acknowledged here, including unknown, ignored and refused ones.
        webView.injectJavaScript("mraid.nativeCallComplete();");
    }

    private void open(@Nullable final String url) {
        if (url == null || nativeFeatureListener == null) {
            return;
        }
        // The prefixes are matched case-sensitively, so "TEL:..." goes to the browser callback.
        if (url.startsWith("tel:")) {
            nativeFeatureListener.mraidNativeFeatureCallTel(url);
        } else if (url.startsWith("sms:")) {
            nativeFeatureListener.mraidNativeFeatureSendSms(url);
        } else {
            nativeFeatureListener.mraidNativeFeatureOpenBrowser(url);
        }
    }

    private void close() {
        // There is nothing to close while loading or already hidden; the listener is not called.
        if (state == STATE_LOADING || state == STATE_HIDDEN) {
            return;
        }
        // Going back to default undoes expand's full-size layout and resize's size and offsets,
        // and moves both children back into this view.
        if (state == STATE_EXPANDED || state == STATE_RESIZED) {
            if (expandedLayout != null && expandedLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) expandedLayout.getParent()).removeView(expandedLayout);
            }
            expandedLayout = null;
            webView.setLayoutParams(defaultLayoutParams());
            webView.setTranslationX(0);
            webView.setTranslationY(0);
            place(this);
            setState(STATE_DEFAULT);
        } else {
            // Closing from the default state hides the ad.
            if (!isInterstitial) {
                // An interstitial keeps its visibility; the HIDDEN state alone makes
                // updateViewable report it as not viewable.
                setVisibility(GONE);
            }
            setState(STATE_HIDDEN);
            updateViewable();
        }
        // The close region is recomputed for the new state, and the listener hears of both kinds
        // of close.
        updateCloseRegion();
        if (listener != null) {
            listener.mraidViewClose(this);
        }
    }

    /**
     * Takes the creative over the whole content area of the activity.
     */
    private void expand() {
        // Expand is refused for interstitials, when not in default or resized state, or when no
        // ViewGroup root is found; the page gets an error event instead.
        final View content = ViewUtils.getRootView(this);
        if (isInterstitial || (state != STATE_DEFAULT && state != STATE_RESIZED)
                || !(content instanceof ViewGroup)) {
            fireError("expand is not possible now", "expand");
            return;
        }
        expandedLayout = new RelativeLayout(getContext());
        expandedLayout.setBackgroundColor(Color.BLACK);
        // The full-size layout and zero offsets replace any earlier resize.
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.setTranslationX(0);
        webView.setTranslationY(0);
        // Both children move into the new layout before it is added over the content view, filling
        // it.
        place(expandedLayout);
        ((ViewGroup) content).addView(expandedLayout,
                new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setState(STATE_EXPANDED);
        updateCloseRegion();
        if (listener != null) {
            listener.mraidViewExpand(this);
        }
    }

    /**
     * Sizes and offsets are dips. The listener decides whether the ad may take the new size.
     */
    private void resize(final int width, final int height, final int offsetX, final int offsetY) {
        // With no listener every resize is refused. Missing or unparsable sizes read as 0 and are
        // refused too.
        if (isInterstitial || (state != STATE_DEFAULT && state != STATE_RESIZED) || width <= 0 || height <= 0
                || listener == null || !listener.mraidViewResize(this, width, height, offsetX, offsetY)) {
            fireError("resize is not possible now", "resize");
            return;
        }
        // For example, width 300, height 250 and offsetX 10 at a density of 2.0 give a 600 by 500
        // px web view moved 20 px right; the offset is a translation, so the layout around it is
        // unchanged.
        webView.setLayoutParams(new LayoutParams(dip2px(width), dip2px(height)));
        webView.setTranslationX(dip2px(offsetX));
        webView.setTranslationY(dip2px(offsetY));
        // RESIZED still allows a later resize or expand.
        setState(STATE_RESIZED);
    }

    /**
     * An interstitial fills its screen; an inline ad is as tall as its page's content.
     */
    @NonNull
    private LayoutParams defaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT,
                isInterstitial ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT);
    }

    private void setState(final int newState) {
        state = newState;
        webView.notifyStateChange(newState);
    }

    private void fireError(@NonNull final String message, @NonNull final String action) {
        webView.injectJavaScript("mraid.fireErrorEvent('" + message + "','" + action + "');");
    }

    /**
     * An interstitial reports itself shown (as an expand) the first time it becomes viewable.
     */
    private void updateViewable() {
        // isShown() needs the view attached and this view and all its ancestors visible; any
        // failed condition makes the ad not viewable.
        final boolean nowViewable = state != STATE_LOADING && state != STATE_HIDDEN && !paused
                && !webView.isDestroyed() && isShown();
        if (nowViewable == viewable) {
            return;
        }
        viewable = nowViewable;
        webView.notifyViewableChange(nowViewable);
        if (nowViewable && isInterstitial && !shownReported) {
            shownReported = true;
            if (listener != null) {
                listener.mraidViewExpand(this);
            }
        }
    }

    private void notifyPositions() {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int[] location = new int[2];
        webView.getLocationOnScreen(location);
        // The current position is the web view's screen rectangle in pixels; the metrics go with
        // it.
        webView.notifyCurrentPosition(new Rect(location[0], location[1],
                location[0] + webView.getWidth(), location[1] + webView.getHeight()), metrics);
        // While expanded, the web view has left this layout, so the default position is not
        // updated and keeps its last value.
        if (state != STATE_EXPANDED) {
            getLocationOnScreen(location);
            webView.notifyDefaultPosition(new Rect(location[0], location[1],
                    location[0] + getWidth(), location[1] + getHeight()), metrics);
        }
        final View content = ViewUtils.getRootView(this);
        final Size screenSize = new Size(metrics.widthPixels, metrics.heightPixels);
        // The max size is the root view's size when one is found, else the whole screen's.
        webView.notifyMaxSize(content == null ? screenSize : new Size(content.getWidth(), content.getHeight()), metrics);
        webView.notifyScreenSize(screenSize, metrics);
    }

    private void updateCloseRegion() {
        // Interstitial or expanded shows the button unless the creative uses a custom close;
        // inline default and resized ads never show it.
        final boolean show = !useCustomClose && (isInterstitial || state == STATE_EXPANDED);
        closeRegion.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Moves the web view and the close region into the given layout.
     */
    private void place(@NonNull final RelativeLayout layout) {
        // Each child is taken out of its old parent first, since addView fails for a view that
        // already has a parent.
        for (final View child : new View[]{webView, closeRegion}) {
            if (child.getParent() instanceof ViewGroup) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
            layout.addView(child);
        }
    }

    private int dip2px(final int dip) {
        // The result is truncated, e.g. 48 dp at a density of 2.625 is 126 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

    private static int intParameter(@NonNull final Uri uri, @NonNull final String name) {
        try {
            // A fractional value is cut toward zero, e.g. "12.7" gives 12. A missing parameter
            // makes parseFloat throw NullPointerException, which gives 0 like bad text.
            return (int) Float.parseFloat(uri.getQueryParameter(name));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Bridge commands arrive as mraid:// navigations; any other navigation after the creative has
     * loaded is a tap on a link and opens like mraid.open.
     */
    private class BridgeClient extends WebViewClient {
        @Override
        public void onPageFinished(final WebView view, final String url) {
            onPageLoaded();
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            final Uri uri = Uri.parse(url);
            if (SCHEME.equals(uri.getScheme())) {
                handleCommand(uri);
                return true;
            }
            // While loading, other navigations go through so the initial document loads. After
            // loading, links go to open() and never load in this web view.
            if (state != STATE_LOADING) {
                open(url);
                return true;
            }
            return false;
        }
    }
}
