package com.privito.sdk.mediation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.privito.sdk.CallbackService;
import com.privito.sdk.banner.EndpointMap;
import com.privito.sdk.banner.InterstitialAd;
import com.privito.sdk.banner.StandardAd;
import com.privito.sdk.banner.VideoAd;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.stubs.AdServer;
import com.privito.stubs.ClientAds;
import com.telvovan.ui.Await;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The AdMob, AppLovin and AdColony adapters, as TelvoVanApplication registers them, serving GET_CLIENT_AD. */
@RunWith(RobolectricTestRunner.class)
public class MediationAdaptersTest {

    private static AdServer server;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;

    private final AdEventCallback callback = new AdEventCallback() {
        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdFailed(ResponseStatus responseStatus) {
            events.add("failed " + responseStatus);
        }

        @Override
        public void onAdOpened() {
            events.add("opened");
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onAdCompleted() {
            events.add("completed");
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = AdServer.start(0);
        System.setProperty("privito.endpoint", server.endpoint());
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

    /** Runs the services the SDK started (CallbackService posts its events), as Android would. */
    private boolean eventSent(String path, String bodyPart) {
        for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildIntentService(CallbackService.class, intent).create().handleIntent().destroy();
        }
        for (AdServer.Event event : server.events(path)) {
            if (event.body.contains(bodyPart)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void admobBannerShowsItsAdViewAndReportsTheClientAd() {
        server.mediation = ClientAds.reply(ClientAds.admob("admob", "ca-test-banner"));
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        new StandardAd(activity, container, "unit-admob", callback).loadAd();

        Await.until("banner shown", () -> events.contains("opened"));
        AdView adView = (AdView) container.getChildAt(0);
        assertTrue(adView.getChildCount() == 1);
        Await.until("reportClientAd OK", () -> eventSent("/v4/reportClientAd", "\"adapterStatus\":\"OK\""));

        adView.getChildAt(0).performClick();
        Await.until("click event", () -> events.contains("clicked") && eventSent("/v4/click", "\"adNetworkId\":\"admob\""));
    }

    @Test
    public void applovinInterstitialShowsAndReportsClosed() {
        server.mediation = ClientAds.reply(ClientAds.applovin("applovin-test-key", "interstitial"));
        new InterstitialAd(activity, "unit-applovin", callback).loadAndShow();

        Await.until("interstitial shown", () -> events.contains("opened"));
        ShadowDialog.getLatestDialog().dismiss();
        Await.until("closed", () -> events.contains("closed"));
    }

    @Test
    public void noFillIsReportedAsEmpty() {
        server.mediation = ClientAds.reply(ClientAds.applovin("applovin-nofill-key", "interstitial"));
        new InterstitialAd(activity, "unit-nofill", callback).loadAd();

        Await.until("no fill", () -> events.contains("failed EMPTY"));
        Await.until("reportClientAd EMPTY", () -> eventSent("/v4/reportClientAd", "\"adapterStatus\":\"EMPTY\""));
    }

    @Test
    public void adcolonyVideoPlaysAndReportsCompleted() {
        server.mediation = ClientAds.reply(ClientAds.adcolony("app-test", "vz-test", "vz-test", "vz-other"));
        activity.setContentView(new FrameLayout(activity));
        new VideoAd(activity, "unit-adcolony", callback).loadAndShow();

        Await.until("video completed", () -> events.contains("completed") && events.contains("closed"));
        Await.until("videoCompleted event", () -> eventSent("/v4/videoCompleted", "\"adNetworkId\":\"adcolony\""));
    }
}
