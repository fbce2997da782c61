package com.privito.sdk.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.privito.sdk.AdEvents;
import com.privito.sdk.adapter.MraidBannerAdapter;
import com.privito.sdk.banner.EndpointMap;
import com.privito.sdk.banner.InterstitialAd;
import com.privito.sdk.banner.StandardAd;
import com.privito.sdk.mediation.MediationListener;
import com.privito.stubs.AdServer;
import com.privito.stubs.MraidCreative;
import com.telvovan.ui.Await;
import com.telvovan.ui.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Banner and interstitial through StandardAd and InterstitialAd against the ad server stand-in.
 * The creative's JavaScript doesn't run here: the bridge's calls are handed to the WebView's
 * client as the page would make them (mraid://...).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = MraidAdTest.LoadingWebView.class)
public class MraidAdTest {

    /** A WebView that finishes loading its page, as a device's does. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        /**
         * Makes each later page load on this WebView call its client's page-started and
         * page-finished callbacks.
         */
        public LoadingWebView() {
            performSuccessfulPageLoadClientCallbacks();
        }
    }

    private static AdServer server;
    private final AdEvents events = new AdEvents();
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AdEvents.startServer();
        // Adds the creative's handlers to the shared server before any test requests an ad.
        MraidCreative.serveFrom(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        EndpointMap.setHandshakeUrl(server.endpoint());
        server.events().clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The count must match exactly, so a duplicate report keeps the wait from succeeding.
     */
    private boolean eventsSent(String path, int count) {
        return AdEvents.sent(server, path).size() == count;
    }

    /**
     * The WebView is the first child of the view that holds the creative.
     */
    private static WebView webView(View mraidView) {
        return (WebView) ((ViewGroup) mraidView).getChildAt(0);
    }

    private static void bridgeCall(WebView webView, String call) {
        // The client must claim the mraid URL, proving the bridge handled the call rather than the
        // page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mraid://" + call));
    }

    @Test
    public void bannerShowsTheCreativeInItsContainerAndReportsTheClick() {
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        StandardAd ad = new StandardAd(activity, container,
                activity.getString(R.string.Home_screen_banner_adUnit), events);
        ad.loadAd();

        Await.until("banner shown", () -> events.contains("opened"));
        assertEquals(1, container.getChildCount());
        MRAIDView view = (MRAIDView) container.getChildAt(0);
        WebView webView = webView(view);
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // The served page must call mraid.open with the landing URL, and define window.mraid
        // before that call.
        assertTrue(page.contains("mraid.open('" + MraidCreative.landingUrl(server) + "')"));
        assertTrue(page.indexOf("window.mraid = {}") < page.indexOf("mraid.open("));
        Await.until("impression event", () -> eventsSent("/v4/impression", 1));

        // The landing URL is encoded so it travels as the single url parameter of the bridge call.
        bridgeCall(webView, "open?url=" + Uri.encode(MraidCreative.landingUrl(server)));
        Await.until("click event", () -> events.contains("clicked") && eventsSent("/v4/click", 1));
    }

    @Test
    public void bannerAdapterLoadedAgainDestroysItsEarlierView() throws Exception {
        AtomicInteger loaded = new AtomicInteger();
        MediationListener listener = (MediationListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MediationListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onBannerLoaded")) loaded.incrementAndGet();
                    return null;
                });
        RelativeLayout container = new RelativeLayout(activity);
        // The adapter gets raw HTML directly, so no server request is involved.
        MraidBannerAdapter adapter = new MraidBannerAdapter(activity, container, "<p>ad</p>", listener);
        adapter.loadAd();
        Await.until("the first view loaded", () -> loaded.get() == 1);
        WebView first = webView(container.getChildAt(0));
        // Loading again must destroy the first WebView right away, before the second view reports
        // loaded.
        adapter.loadAd();
        assertTrue(shadowOf(first).wasDestroyCalled());
        Await.until("the second view loaded", () -> loaded.get() == 2);
    }

    @Test
    public void interstitialOpensMraidActivityAndClosesOnTheCreativesClose() {
        InterstitialAd ad = new InterstitialAd(activity, "play-interstitial", events);
        ad.loadAndShow();

        // The interstitial only asks for MraidActivity to start, so the test builds that activity
        // from the recorded intent.
        Await.until("MraidActivity started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MraidActivity.class.getName(), intent.getComponent().getClassName());
        MraidActivity mraidActivity = Robolectric.buildActivity(MraidActivity.class, intent).setup().get();
        Await.until("opened", () -> events.contains("opened") && eventsSent("/v4/impression", 1));

        View view = ((ViewGroup) mraidActivity.findViewById(android.R.id.content)).getChildAt(0);
        // The creative's close call must report closed and finish the activity.
        bridgeCall(webView(view), "close");
        Await.until("closed", () -> events.contains("closed"));
        assertTrue(mraidActivity.isFinishing());
    }

    @Test
    public void bannerExpandsOverTheScreenCollapsesBackAndHidesOnClose() {
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        new StandardAd(activity, container, "expanding-banner", events).loadAd();
        Await.until("banner shown", () -> events.contains("opened"));
        MRAIDView view = (MRAIDView) container.getChildAt(0);
        WebView webView = webView(view);

        // Expanding moves the WebView into the activity's content view, and the bridge
        // acknowledges through nativeCallComplete.
        bridgeCall(webView, "expand");
        assertEquals("mraid.nativeCallComplete();", shadowOf(webView).getLastEvaluatedJavascript());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(content, webView.getParent().getParent());

        // The first close collapses the ad: the WebView returns to the banner view, which stays
        // visible, and closed is reported.
        bridgeCall(webView, "close");
        assertSame(view, webView.getParent());
        assertEquals(View.VISIBLE, view.getVisibility());
        Await.until("closed", () -> events.contains("closed"));

        // A second close, now that the ad is collapsed, hides the banner view.
        bridgeCall(webView, "close");
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void interstitialCloseRegionFollowsUseCustomCloseAndATapIsAClick() {
        new InterstitialAd(activity, "clicked-interstitial", events).loadAndShow();
        Await.until("MraidActivity started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        MraidActivity mraidActivity = Robolectric.buildActivity(MraidActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Await.until("opened", () -> events.contains("opened"));
        ViewGroup view = (ViewGroup) ((ViewGroup) mraidActivity.findViewById(android.R.id.content)).getChildAt(0);
        WebView webView = webView(view);
        // The close region is the view's second child, after the WebView.
        View closeRegion = view.getChildAt(1);
        assertEquals(View.VISIBLE, closeRegion.getVisibility());

        // useCustomClose=true hides the built-in close region, and false shows it again.
        bridgeCall(webView, "useCustomClose?useCustomClose=true");
        assertEquals(View.GONE, closeRegion.getVisibility());
        bridgeCall(webView, "useCustomClose?useCustomClose=false");
        assertEquals(View.VISIBLE, closeRegion.getVisibility());

        // A plain landing URL loaded by the creative is claimed by the client and counted as a
        // click.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, MraidCreative.landingUrl(server)));
        Await.until("click event", () -> events.contains("clicked") && eventsSent("/v4/click", 1));

        // Tapping the close region finishes the activity.
        closeRegion.performClick();
        assertTrue(mraidActivity.isFinishing());
    }
}
