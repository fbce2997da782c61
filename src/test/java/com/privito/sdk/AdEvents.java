package com.privito.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.stubs.AdServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The events of the ads a test runs: the callback's, as words, and those CallbackService posts to the ad server stand-in. */
public final class AdEvents implements AdEventCallback {

    private final List<String> events = new CopyOnWriteArrayList<>();

    /** Starts the ad server stand-in on a free port as the SDK's endpoint. */
    public static AdServer startServer() throws IOException {
        AdServer server = AdServer.start(0);
        System.setProperty("privito.endpoint", server.endpoint());
        return server;
    }

    /** Runs the CallbackService intents the SDK started (it posts its events there), as Android would. */
    public static void runCallbackService() {
        Intent intent;
        while ((intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (CallbackService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(CallbackService.class, intent).create().handleIntent().destroy();
            }
        }
    }

    /** The events the server has got at the path once the started CallbackService intents have run. */
    public static List<AdServer.Event> sent(AdServer server, String path) {
        runCallbackService();
        return server.events(path);
    }

    public boolean contains(String event) {
        return events.contains(event);
    }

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
}
