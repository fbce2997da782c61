/*
 * Runs loads one at a time on a single lazily created Loader. enqueue starts a load at once when
 * the loader is idle and otherwise adds it to a FIFO queue. The wrapper callback built in dispatch
 * forwards each completion, cancellation or error to the caller's callback, then starts the next
 * queued request. cancel empties the queue and cancels the running load. The loader and the queue
 * are touched only while the instance lock is held.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

public class LoaderSingleThreadDispatcher {
    @NonNull
    protected final Context context;
    @NonNull
    private final String loaderName;
    /**
     * Created by getLoader on first use with loaderName; every caller of getLoader holds the
     * instance lock.
     */
    @Nullable
    private Loader loader;
    @NonNull
    private final Deque<PendingRequest> queue = new ArrayDeque<>();

    public LoaderSingleThreadDispatcher(@NonNull Context context,
                                        @NonNull String loaderName) {
        this.context = context;
        this.loaderName = loaderName;
    }

    /**
     * Enqueues dispatching the specified {@code loadable}.
     * If the {@link Loader} is not loading, then execue immediately.
     * Otherwise will add to the queue.
     *
     * @param loadable the Loadable to load.
     * @param callback the callback to report events to.
     */
    public synchronized void enqueue(@NonNull Loader.Loadable loadable,
                                     @NonNull Loader.Callback callback) {
        final PendingRequest request = new PendingRequest(loadable, callback);
        // A busy loader means the request waits at the tail of the queue, behind the ones already
        // waiting.
        if (getLoader().isLoading()) {
            queue.add(request);
        } else {
            dispatch(request);
        }
    }

    /**
     * Cancels all the pending tasks and the current task.
     */
    public synchronized void cancel() {
        // The queue is cleared first, so when the running load reports cancellation, dispatchNext
        // finds nothing to start.
        queue.clear();
        getLoader().cancelLoading();
    }

    /**
     * Sets next request if the queue is not empty.
     */
    private synchronized void dispatchNext() {
        if (queue.isEmpty()) {
            return;
        }
        // pollFirst takes the oldest waiting request, so requests run in the order they were
        // enqueued.
        final PendingRequest request = queue.pollFirst();
        dispatch(request);
    }

    private void dispatch(@NonNull final PendingRequest request) {
        getLoader().startLoading(request.loadable, new Loader.Callback() {
            @Override
            public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
                // The caller's callback runs before the next request is dispatched, so each caller
                // sees its result before the following load starts.
                request.callback.onLoadCompleted(loadable);
                dispatchNext();
            }

            @Override
            public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
                request.callback.onLoadCanceled(loadable);
                dispatchNext();
            }

            @Override
            public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException exception) {
                request.callback.onLoadError(loadable, exception);
                dispatchNext();
            }
        });
    }

    @NonNull
    private Loader getLoader() {
        if (loader == null) {
            loader = new Loader(loaderName);
        }
        return loader;
    }

    private static final class PendingRequest {
        @NonNull
        private final Loader.Loadable loadable;
        @NonNull
        private final Loader.Callback callback;

        private PendingRequest(@NonNull Loader.Loadable loadable,
                               @NonNull Loader.Callback callback) {
            this.loadable = loadable;
            this.callback = callback;
        }
    }
}
