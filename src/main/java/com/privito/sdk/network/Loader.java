/*
 * Loads run as LoadTask objects: startLoading cancels any earlier task, captures a Handler for the
 * caller's looper, and submits the new task to the executor. Delivery is always posted to that
 * Handler, both when run ends on the worker and when cancel is called. The delivery step clears
 * current through finished and then calls one Callback method. current is guarded by the Loader
 * monitor, while released and the task flags are volatile because the worker thread reads them.
 */
package com.privito.sdk.network;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Runs one {@link Loadable} at a time on a worker thread and reports its end exactly once, on the
 * looper of the thread that started it (the main looper when that thread has none). A load started
 * while another runs cancels the other. After {@link #release()} nothing is reported.
 */
public final class Loader {

    public interface Loadable {
        void cancelLoad();

        boolean isLoadCanceled();

        @WorkerThread
        void load() throws IOException, InterruptedException;
    }

    public interface Callback {
        void onLoadCompleted(@NonNull Loadable loadable);

        void onLoadCanceled(@NonNull Loadable loadable);

        void onLoadError(@NonNull Loadable loadable, @NonNull IOException exception);
    }

    @NonNull
    private final ExecutorService executor;
    /**
     * True only when this loader built the executor itself; release shuts down only that executor
     * and leaves a caller-supplied one running.
     */
    private final boolean ownsExecutor;
    @Nullable
    private LoadTask current;
    private volatile boolean released;

    public Loader(@NonNull final String threadName) {
        this(Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                return new Thread(runnable, threadName);
            }
        }), true);
    }

    public Loader(@NonNull ExecutorService executor) {
        this(executor, false);
    }

    private Loader(@NonNull ExecutorService executor, boolean ownsExecutor) {
        this.executor = executor;
        this.ownsExecutor = ownsExecutor;
    }

    public synchronized void startLoading(@NonNull Loadable loadable, @NonNull Callback callback) {
        if (released) {
            throw new IllegalStateException("Loader is released");
        }
        // Cancelling first posts onLoadCanceled for the previous task before the new one is
        // submitted.
        cancelLoading();
        // The Handler is captured on the calling thread, so a caller on a worker thread without a
        // looper gets its callbacks on the main thread.
        final Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final LoadTask task = new LoadTask(loadable, callback, new Handler(looper));
        current = task;
        // future is assigned after the task is submitted, so the worker may already be running; if
        // cancel runs before the assignment, it sees null and skips the interrupt, relying on
        // canceled and cancelLoad instead.
        task.future = executor.submit(task);
    }

    /**
     * Becomes false as soon as cancelLoading or the task's delivery runs, which is before the
     * callback is called.
     */
    public synchronized boolean isLoading() {
        return current != null;
    }

    /**
     * Cancels the running load; its callback gets onLoadCanceled.
     */
    public synchronized void cancelLoading() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }

    /**
     * Cancels the running load without a callback and stops the loader's own thread.
     */
    public synchronized void release() {
        // released is set before cancelLoading, so the delivery that cancel posts sees it and
        // reports nothing.
        released = true;
        cancelLoading();
        if (ownsExecutor) {
            executor.shutdownNow();
        }
    }

    /**
     * The identity check keeps a late delivery from an older task from clearing a newer load.
     */
    private synchronized void finished(@NonNull LoadTask task) {
        if (current == task) {
            current = null;
        }
    }

    private final class LoadTask implements Runnable {
        @NonNull
        private final Loadable loadable;
        @NonNull
        private final Callback callback;
        @NonNull
        private final Handler handler;
        @Nullable
        private volatile Future<?> future;
        private volatile boolean canceled;
        @Nullable
        private volatile IOException error;
        /**
         * Only read and written inside deliver, which always runs on the one looper thread of this
         * task's handler.
         */
        private boolean delivered;

        /**
         * Posted twice when a running task is canceled, once by cancel and once when run ends; the
         * delivered flag turns the second post into a no-op.
         */
        private final Runnable deliver = new Runnable() {
            @Override
            public void run() {
                if (delivered) {
                    return;
                }
                delivered = true;
                finished(LoadTask.this);
                if (released) {
                    return;
                }
                // Cancellation takes precedence: a load that is interrupted by cancel and then
                // throws an IOException still reports onLoadCanceled, not onLoadError.
                if (canceled || loadable.isLoadCanceled()) {
                    callback.onLoadCanceled(loadable);
                } else if (error != null) {
                    callback.onLoadError(loadable, error);
                } else {
                    callback.onLoadCompleted(loadable);
                }
            }
        };

        private LoadTask(@NonNull Loadable loadable, @NonNull Callback callback, @NonNull Handler handler) {
            this.loadable = loadable;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                // A task canceled before the executor starts it skips load but still posts its
                // delivery.
                if (!canceled && !loadable.isLoadCanceled()) {
                    loadable.load();
                }
            } catch (IOException e) {
                error = e;
            } catch (InterruptedException e) {
                // An interrupt, for example from Future.cancel(true), is reported as a cancel
                // rather than an error.
                canceled = true;
            } catch (RuntimeException e) {
                // Runtime exceptions are wrapped so onLoadError still receives an IOException and
                // the worker still posts its delivery.
                error = new IOException(e);
            }
            handler.post(deliver);
        }

        private void cancel() {
            // canceled is set before the interrupt, so a load that swallows the interrupt and
            // returns normally is still reported as canceled.
            canceled = true;
            loadable.cancelLoad();
            final Future<?> f = future;
            if (f != null) {
                f.cancel(true);
            }
            handler.post(deliver);
        }
    }
}
