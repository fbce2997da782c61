/*
 * Checks native VAST video end to end against a local AdServer whose mediation reply, for any
 * unit, is a native ad carrying a VAST tag, with native video switched on in the placement
 * settings. One test loads a NativeAd, waits for an EventManager subscriber to hear that the VAST
 * media was cached, renders the view and checks that the MediaPlayer was given the cached URL. The
 * other drives a NativeAdAdapter's load phases by hand and destroys its activity while the video
 * check runs, expecting no video. Both tests share the one server started before the class.
 */
package com.privito.sdk.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.privito.sdk.AdEvents;
import com.privito.sdk.R;
import com.privito.sdk.adapter.NativeAdAdapter;
import com.privito.sdk.banner.EndpointMap;
import com.privito.sdk.banner.NativeAd;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.VideoCardNativeAdView;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeAdData;
import com.privito.sdk.mediation.PhasedLoadable;
import com.privito.sdk.vast.widget.NativeVastView;
import com.privito.stubs.AdServer;
import com.privito.stubs.VastAds;
import com.telvovan.ui.Await;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A native ad with video allowed caches the stand-in's VAST media and plays it inline in a
 * NativeVastView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NativeVastAdTest {

    private static AdServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AdEvents.startServer();
        VastAds.install(server);
        server.mediation = (unit, body) -> AdServer.commands(VastAds.showNative(server.endpoint()));
        server.adPlaceSettings = "{\"refreshInterval\":30,\"nativeVideoAllowed\":true}";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void rendersTheVideoInANativeVastView() throws Exception {
        EndpointMap.setHandshakeUrl(server.endpoint());
        List<DataSource> played = new CopyOnWriteArrayList<>();
        // Records every data source a MediaPlayer is given and reports each as a 2000 ms clip with
        // no preparation delay, so playback can start without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAdView adView = VideoCardNativeAdView.BUILDER.createAdView(activity, null);
        activity.setContentView(adView);
        NativeAd ad = new NativeAd(activity, "unit-native-video", adView, null);
        ad.onActivityResumed();

        // The adapter caches the media once loaded; its event reaches subscribers on the main thread
        List<String> cached = new CopyOnWriteArrayList<>();
        // Listens only for loading events about the server's media URL; the listener keeps each
        // cached URL it hears of and ignores errors.
        VastMediaLoadingEventSubscriber subscriber = new VastMediaLoadingEventSubscriber(server.endpoint() + VastAds.MEDIA);
        subscriber.setListener(new VastMediaLoadingEventSubscriber.Listener() {
            @Override
            public void onLoaded(String originUrl, String cachedUrl) {
                cached.add(cachedUrl);
            }

            @Override
            public void onError(String originUrl, String errorMessage) {
            }
        });
        // Subscribing before loadAd means the cache event cannot fire before anyone listens;
        // unsubscribing after the wait keeps this subscriber from hearing later loads.
        EventManager.getInstance().subscribe(subscriber, VastMediaLoadingEventSubscriber.getEventActions());
        ad.loadAd();
        Await.until("the native ad loaded", ad::isReady);
        Await.until("the media cached", () -> !cached.isEmpty());
        EventManager.getInstance().unsubscribe(subscriber);
        ad.renderAdView();

        assertTrue(adView.findViewById(R.id.amp_vast_native_view) instanceof NativeVastView);
        // Advances the main looper 300 ms so the inline player can prepare and start before the
        // impression tracker is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Await.until("the inline video's impression", () -> !server.events("/vast/impression").isEmpty());
        // The last source played must equal the cached copy rather than the origin URL, so
        // rendering used the media the adapter cached.
        assertEquals(DataSource.toDataSource(cached.get(0)), played.get(played.size() - 1));
    }

    @Test
    public void anAdDestroyedDuringItsVastFetchTakesNoVideo() throws Exception {
        NativeAdData data = new NativeAdData.Builder(new JSONObject().put("callbacks", new JSONObject()).put("native",
                new JSONObject().put("title", "Stand-in video").put("vasttag", VastAds.document(server.endpoint())))).build();
        // Answers every MediationListener call with null, so the adapter's reports go nowhere.
        MediationListener listener = (MediationListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MediationListener.class}, (proxy, method, args) -> null);
        AtomicBoolean checked = new AtomicBoolean();
        // Drives the phases as the stream's ad pool does; the activity goes while the VAST is fetched
        NativeAdAdapter adapter = new NativeAdAdapter(Robolectric.buildActivity(Activity.class).setup().get(), data, true,
                new PhasedLoadable.Listener() {
                    @Override
                    public void onResourcesLoaded(PhasedLoadable loadable) {
                        // Starts the VAST fetch and destroys the activity straight away, so the
                        // destruction lands while the fetch runs; the test relies on
                        // onVideoChecked still arriving afterwards.
                        loadable.checkVideoAvailable(this);
                        ((NativeAdAdapter) loadable).onActivityDestroyed();
                    }

                    @Override
                    public void onVideoChecked(boolean available, PhasedLoadable loadable) {
                        // Stores the check's outcome on the adapter as the pool would;
                        // isVideoAvailable reads it at the end.
                        loadable.setVideoAvailable(available);
                        checked.set(true);
                    }
                }, listener, MediationLogger.LOGGER);
        adapter.loadAd();
        Await.until("the VAST fetched", checked::get);
        assertFalse(adapter.isVideoAvailable());
    }
}
