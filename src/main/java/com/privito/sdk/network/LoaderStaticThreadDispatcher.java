/*
 * Runs loads in parallel on a cached thread pool, with a new Loader for each accepted key. A key
 * is refused while another load with the same key is in flight in any instance, because the
 * REQUESTS map is static. RequestRemovingCallback removes the key before forwarding each outcome
 * to the caller's callback.
 */
package com.privito.sdk.network;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

@Keep
public class LoaderStaticThreadDispatcher {
    /**
     * Static, so it is shared by every dispatcher instance; it maps each in-flight key to its
     * Loader.
     */
    @NonNull
    private static final Map<String, Loader> REQUESTS = new ConcurrentHashMap<>();
    @NonNull
    private final ExecutorService executorService;

    public LoaderStaticThreadDispatcher(@NonNull String poolName) {
        // The cached pool creates threads as needed and names them from poolName through
        // NamedThreadFactory.
        executorService = Executors.newCachedThreadPool(new NamedThreadFactory(poolName));
    }

    public synchronized void enqueue(@NonNull String key, @NonNull Loader.Loadable loadable,
                                     @NonNull Loader.Callback callback) {
        // An empty key or one already in flight is dropped silently, and the caller's callback is
        // never invoked for it.
        if (TextUtils.isEmpty(key) || REQUESTS.containsKey(key)) {
            return;
        }
        final Loader loader = new Loader(executorService);
        // Registered before startLoading so a duplicate key is rejected for the whole lifetime of
        // the load; putIfAbsent, as this instance's lock does not cover the other dispatchers.
        if (REQUESTS.putIfAbsent(key, loader) != null) {
            return;
        }
        loader.startLoading(loadable, new RequestRemovingCallback(key, callback));
    }

    private static class RequestRemovingCallback implements Loader.Callback {
        @NonNull
        private final String key;
        @NonNull
        private final Loader.Callback delegate;

        private RequestRemovingCallback(@NonNull String key, @NonNull Loader.Callback delegate) {
            this.key = key;
            this.delegate = delegate;
        }

        @Override
        public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
            // The key is removed before the delegate runs, so the delegate may enqueue the same
            // key again and be accepted.
            REQUESTS.remove(key);
            delegate.onLoadCompleted(loadable);
        }

        @Override
        public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
            REQUESTS.remove(key);
            delegate.onLoadCanceled(loadable);
        }

        @Override
        public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException exception) {
            REQUESTS.remove(key);
            delegate.onLoadError(loadable, exception);
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {
        @NonNull
        private final AtomicInteger threadCounter = new AtomicInteger(0);
        @NonNull
        private final String namePrefix;

        private NamedThreadFactory(@NonNull String namePrefix) {
            this.namePrefix = namePrefix;
        }

        @Override
        public Thread newThread(@NonNull final Runnable runnable) {
            // The counter belongs to this factory, so a pool named "img" produces threads "img_0",
            // "img_1" and so on.
            return new Thread(runnable, namePrefix + '_' + threadCounter.getAndIncrement());
        }
    }

}
