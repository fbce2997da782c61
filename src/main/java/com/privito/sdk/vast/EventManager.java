/*
 * Singleton registry that maps each subscriber to its list of actions. post hops to the main
 * looper, and only there looks up the subscribers whose list contains the event's action.
 * Subscriptions changed before the runnable runs therefore still count. Subscribing and lookup
 * share the instance lock.
 */
package com.privito.sdk.vast;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process event bus of the VAST part: an event posted from any thread reaches, on the main
 * thread, every subscriber of its action.
 */
public class EventManager {

    private static final EventManager INSTANCE = new EventManager();

    @NonNull
    private final Map<EventSubscriber, List<String>> subscribers = new HashMap<>();

    @NonNull
    public static EventManager getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribe(@NonNull EventSubscriber subscriber, @NonNull String... actions) {
        // Subscribing an already registered subscriber replaces its earlier action list instead of
        // adding to it.
        subscribers.put(subscriber, Arrays.asList(actions));
    }

    public synchronized void unsubscribe(@Nullable EventSubscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(@NonNull Context context, @NonNull final Intent event) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventSubscriber subscriber : subscribersOf(event.getAction())) {
                    subscriber.onEvent(event);
                }
            }
        });
    }

    @NonNull
    private synchronized List<EventSubscriber> subscribersOf(@Nullable String action) {
        // Matching subscribers are copied out under the lock and called after it is released.
        // onEvent can therefore subscribe or unsubscribe without disturbing the map during
        // iteration.
        final List<EventSubscriber> list = new ArrayList<>();
        for (Map.Entry<EventSubscriber, List<String>> entry : subscribers.entrySet()) {
            if (entry.getValue().contains(action)) {
                list.add(entry.getKey());
            }
        }
        return list;
    }
}
