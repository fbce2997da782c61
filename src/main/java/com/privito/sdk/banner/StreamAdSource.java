/*
 * Keeps one pool of preloaded native ads per ad unit id, reached through getInstance. Each load
 * request is posted to the handler, and performLoadAd then starts a batch of NativeAd loads once
 * none are pending. The ad callbacks move ready ads from loadingNativeAds into entries, evicting
 * an opened or expired one, and tell listeners when at least minReady are held. dequeueAd hands
 * entries out in rotation. The phased-load callbacks cap how many unopened entries may carry
 * video. Both collections are shared state guarded by the instance lock.
 */
package com.privito.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.util.Printer;

import com.privito.sdk.listeners.AdCallback;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.PhasedLoadable;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.utils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@Keep
class StreamAdSource implements AdCallback, PhasedLoadable.Listener {

    /**
     * Registry of sources keyed by ad unit id, read and changed only inside the synchronized
     * static methods.
     */
    private final static HashMap<String, StreamAdSource> INSTANCES = new HashMap<>();

    /**
     * Orders entries so that Collections.max returns the best candidate for eviction.
     */
    @NonNull
    private static final AdEntryComparator COMPARATOR = new AdEntryComparator();

    /**
     * Passes each ad event on to every callback registered through loadAd.
     */
    @NonNull
    private final AdEventDispatcher adEventCallbacks = new AdEventDispatcher();

    /**
     * Listeners are held weakly, and cleared references stay in the list but are skipped when
     * notifying.
     */
    @NonNull
    private final LinkedList<WeakReference<AdsAvailableListener>> listenerRefs = new LinkedList<>();

    /**
     * Load passes are posted here, so performLoadAd runs later on this handler's thread, not
     * inside the caller.
     */
    @NonNull
    private final Handler handler;

    @NonNull
    private final String adUnitId;

    @NonNull
    @VisibleForTesting
    StreamSettings settings;

    /**
     * Ads whose loads are in flight. Callbacks are accepted only for ads whose id is found here.
     */
    @NonNull
    @VisibleForTesting
    private final Deque<NativeAd> loadingNativeAds;

    /**
     * Ready ads. Their order is the rotation order that dequeueAd uses.
     */
    @NonNull
    @VisibleForTesting
    List<AdEntry> entries;

    /**
     * New ads are created from this context. Once it is gone, performLoadAd starts nothing.
     */
    @Nullable
    @VisibleForTesting
    WeakReference<Context> weakContext;

    /**
     * Upper bound on the ads started in one load batch, recomputed from the context and capacity
     * size.
     */
    @VisibleForTesting
    private int threadCount;

    @NonNull
    private final Runnable loadAdRunnable;

    @UiThread
    @VisibleForTesting
    StreamAdSource(@NonNull String adUnitId, @NonNull StreamSettings settings,
                   @NonNull Deque<NativeAd> loadingNativeAds, @NonNull Handler handler) {
        this.handler = handler;
        this.adUnitId = adUnitId;
        this.entries = new ArrayList<>(settings.capacity.size);
        this.settings = settings;
        this.loadingNativeAds = loadingNativeAds;
        // Every tryLoadAd posts this same runnable.
        this.loadAdRunnable = new Runnable() {
            @Override
            public void run() {
                performLoadAd();
            }
        };
    }

    @UiThread
    private StreamAdSource(@NonNull String adUnitId) {
        // Default settings give minReady 1, size 3, videoLimit 2 and a 30-minute lifetime. The
        // Handler is bound to the calling thread's looper.
        this(adUnitId, new StreamSettings.StreamSettingsBuilder().build(),
                new ArrayDeque<NativeAd>(), new Handler());
    }

    @NonNull
    static synchronized StreamAdSource getInstance(@NonNull Context context,
                                                   @NonNull String adUnitId) {
        StreamAdSource streamAdSource = INSTANCES.get(adUnitId);
        if (streamAdSource == null) {
            streamAdSource = new StreamAdSource(adUnitId);
            INSTANCES.put(adUnitId, streamAdSource);
        }
        // The context is refreshed on every lookup, which also recomputes threadCount.
        streamAdSource.setContext(context);
        return streamAdSource;
    }

    @Keep
    @NonNull
    static synchronized StreamAdSource removeInstance(@NonNull String adUnitId) {
        return INSTANCES.remove(adUnitId);
    }

    @Override
    public synchronized void onAdLoaded(@NonNull Object ad) {
        if (!(ad instanceof NativeAd)) {
            return;
        }
        // Later steps work on the instance held in the loading set, not on the object passed in.
        // Late callbacks for ads not in that set are ignored.
        NativeAd nativeAd = findLoadingAd((NativeAd) ad);
        if (nativeAd == null) {
            return;
        }
        if (nativeAd.isReady()) {
            if (!entries.isEmpty()) {
                // Only a worst entry that is opened or expired is evicted. If it is neither, the
                // new ad is simply added.
                AdEntry worstEntry = Collections.max(entries, COMPARATOR);
                if (worstEntry.opened || worstEntry.isExpired()) {
                    entries.remove(worstEntry);
                }
            }
            entries.add(new AdEntry(nativeAd, settings.lifetime));
        } else {
            // An ad that loaded but is not ready is destroyed and never enters the pool.
            nativeAd.onActivityDestroyed();
        }
        // performLoadAd waits until the loading set is empty, so removing the last pending ad lets
        // the posted pass start the next batch.
        loadingNativeAds.remove(nativeAd);
        tryLoadAd();
        // With minReady 1, every ready load triggers a notification, not only the first one.
        if (entries.size() >= settings.capacity.minReady) {
            notifyAdsAvailable();
        }
        adEventCallbacks.onAdLoaded();
    }

    @Override
    public synchronized void onAdFailed(@NonNull Object ad, ResponseStatus responseStatus) {
        if (!(ad instanceof NativeAd)) {
            return;
        }
        NativeAd nativeAd = findLoadingAd((NativeAd) ad);
        if (nativeAd == null) {
            return;
        }
        // The failed ad is dropped without posting a new load. The next tryLoadAd from loadAd,
        // dequeueAd or another callback refills the slot.
        nativeAd.onActivityDestroyed();
        loadingNativeAds.remove(nativeAd);
        adEventCallbacks.onAdFailed(responseStatus);
    }

    @Override
    public synchronized void onAdOpened(@NonNull Object ad) {
        if (!(ad instanceof NativeAd)) return;
        NativeAd nativeAd = (NativeAd) ad;
        for (AdEntry adEntry : entries) {
            if (nativeAd.id.equals(adEntry.ad.id)) {
                // An opened entry counts as a slot to refill in performLoadAd, so a load is posted
                // at once.
                adEntry.opened = true;
                tryLoadAd();
                break;
            }
        }
        adEventCallbacks.onAdOpened();
    }

    @Override
    public synchronized void onAdClicked(@NonNull Object ad) {
        if (!(ad instanceof NativeAd)) return;
        NativeAd nativeAd = (NativeAd) ad;
        for (AdEntry adEntry : entries) {
            // A click on an entry not yet opened is treated as an open first, so listeners see
            // onAdOpened before onAdClicked.
            if (nativeAd.id.equals(adEntry.ad.id) && !adEntry.opened) {
                onAdOpened(ad);
                break;
            }
        }
        adEventCallbacks.onAdClicked();
    }

    @Override
    public synchronized void onAdClosed(@NonNull Object ad) {
        if (!(ad instanceof NativeAd)) return;
        adEventCallbacks.onAdClosed();
    }

    @Override
    public synchronized void onAdCompleted(@NonNull Object ad) {
        if (!(ad instanceof NativeAd)) return;
        adEventCallbacks.onAdCompleted();
    }

    @VisibleForTesting
    void setContext(@NonNull Context context) {
        weakContext = new WeakReference<>(context);
        // The ad unit's capacity size is passed in when the concurrency bound is computed.
        threadCount = ThreadUtils.getThreadCount(context, settings.capacity.size);
    }

    @VisibleForTesting
    void clear() {
        // Clearing the reference stops later load passes. The entries list itself is not emptied.
        if (weakContext != null) {
            weakContext.clear();
        }
        for (AdEntry entry : entries) {
            entry.ad.clear();
        }
    }

    synchronized void loadAd(@Nullable AdEventCallback adEventCallback,
                             @Nullable AdsAvailableListener listener) {
        // A listener or callback already held is not added again. A null one is held as an empty
        // reference and skipped when events are dispatched.
        boolean held = false;
        for (WeakReference<AdsAvailableListener> reference : listenerRefs) {
            held |= reference.get() == listener;
        }
        if (!held) {
            listenerRefs.add(new WeakReference<>(listener));
        }
        adEventCallbacks.addCallback(adEventCallback);

        // Posts a load pass even if the pool is already full. performLoadAd then only refills
        // stale entries.
        tryLoadAd();
    }

    synchronized void setSettings(@Nullable Long lifetime, @Nullable VideoCapacity capacity) {
        // Null arguments fall back to the builder defaults. Entries already held keep the expiry
        // they were given.
        this.settings = new StreamSettings.StreamSettingsBuilder()
                .setLifetime(lifetime)
                .setCapacity(capacity)
                .build();
        Context context = weakContext == null ? null : weakContext.get();
        if (context != null) {
            // Without a live context, threadCount keeps its old value until the next setContext.
            threadCount = ThreadUtils.getThreadCount(context, settings.capacity.size);
        }
    }

    @Nullable
    synchronized NativeAd dequeueAd() {
        // The posted pass runs after this returns, so the ad handed out now comes from the current
        // entries.
        tryLoadAd();
        if (entries.isEmpty()) {
            return null;
        }
        // The head entry is moved to the tail and its use count is raised. Example: [A, B, C]
        // returns A and leaves [B, C, A].
        AdEntry entry = entries.remove(0);
        if (entry != null) {
            entry.useCount++;
            entries.add(entry);
            return entry.ad;
        } else {
            return null;
        }
    }

    private void tryLoadAd() {
        handler.post(loadAdRunnable);
    }

    /**
     * Runs on the handler thread and takes the instance lock itself, since it is reached only
     * through the posted runnable.
     */
    private synchronized void performLoadAd() {
        final Context context = weakContext == null ? null : weakContext.get();
        if (context == null) {
            return;
        }
        if (!loadingNativeAds.isEmpty()) {
            // wait until pending loads have completed
            return;
        }

        // Fills the gap up to capacity size. When the pool is full, each opened or expired entry
        // counts as one slot. Example: size 3 with 3 entries, one of them opened, gives 1.
        int slotsToFill = settings.capacity.size - entries.size();
        if (slotsToFill <= 0) {
            slotsToFill = 0;
            for (AdEntry entry : entries) {
                if (entry.opened || entry.isExpired()) {
                    slotsToFill++;
                }
            }
        }
        // The loading set is empty at this point, so this equals threadCount. Example: slotsToFill
        // 2, threadCount 1 gives 1 load.
        int freeThreads = threadCount - loadingNativeAds.size();

        int count = Math.min(slotsToFill, freeThreads);
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // Each ad is built on the application context, with this source passed as its
                // listener.
                NativeAd nativeAd = new NativeAd(
                        context.getApplicationContext(),
                        adUnitId,
                        null,
                        this,
                        this,
                        null
                );
                // The ad is registered before its load starts, so findLoadingAd can match its
                // callbacks.
                if (loadingNativeAds.add(nativeAd)) {
                    nativeAd.loadAd();
                }
            }
        }
    }

    synchronized boolean hasAd(@NonNull NativeAd ad) {
        for (AdEntry entry : entries) {
            // Matches by ad id, not by object identity.
            if (ad.id.equals(entry.ad.id)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private NativeAd findLoadingAd(@NonNull NativeAd ad) {
        // Not synchronized itself. Every caller shown here holds the instance lock.
        for (NativeAd loadingAd : loadingNativeAds) {
            if (ad.id.equals(loadingAd.id)) {
                return loadingAd;
            }
        }
        return null;
    }

    private synchronized void notifyAdsAvailable() {
        Iterator<WeakReference<AdsAvailableListener>> iterator = listenerRefs.iterator();
        while (iterator.hasNext()) {
            WeakReference<AdsAvailableListener> reference = iterator.next();
            AdsAvailableListener listener = reference.get();
            if (listener != null) {
                listener.onAdsAvailable();
            }
        }
    }

    /**
     * Prints a header with the instance's identity hash, then each loading ad and each ready entry
     * indented four more spaces.
     */
    void dump(@NonNull Printer printer, @NonNull String indent) {
        printer.println(indent
                + "StreamAdSource (adUnitId:" + adUnitId + ") {"
                + Integer.toHexString(System.identityHashCode(StreamAdSource.this)) + "}");
        printer.println(indent + "  loadingNativeAds:");

        for (NativeAd ad : loadingNativeAds) {
            ad.dump(printer, indent + "    ");
        }

        printer.println(indent + "  entries:");

        for (AdEntry entry : entries) {
            entry.ad.dump(printer, indent + "    ");
        }
    }

    /**
     * Called after a successful load whenever entries hold at least minReady ads.
     */
    interface AdsAvailableListener {

        void onAdsAvailable();

    }

    @Override
    public synchronized void onResourcesLoaded(@NonNull PhasedLoadable phasedLoadable) {
        // When video is not allowed, loading completes at once and no video check is made.
        if (!phasedLoadable.isVideoAllowed()) {
            phasedLoadable.completeLoading();
            return;
        }
        int availableVideosCount = getAvailableVideosCount(phasedLoadable);
        // Example: with videoLimit 2 and two other unopened entries already showing video, this ad
        // is marked without video. With one, an asynchronous check is made, answered through
        // onVideoChecked.
        if (availableVideosCount < settings.capacity.videoLimit) {
            phasedLoadable.checkVideoAvailable(this);
        } else {
            phasedLoadable.setVideoAvailable(false);
            phasedLoadable.completeLoading();
        }
    }

    @Override
    public synchronized void onVideoChecked(boolean available, @NonNull PhasedLoadable phasedLoadable) {
        // The count is taken again because entries can change while the video check is running.
        phasedLoadable.setVideoAvailable(available && getAvailableVideosCount(phasedLoadable) < settings.capacity.videoLimit);
        phasedLoadable.completeLoading();
    }

    /**
     * Counts unopened entries whose loaded adapter is phased and has video, leaving out the ad
     * being checked (compared by identity).
     */
    private synchronized int getAvailableVideosCount(@NonNull PhasedLoadable currentAd) {
        int count = 0;

        for (StreamAdSource.AdEntry adEntry : entries) {
            if (adEntry.opened || !(adEntry.ad.loadedAdapter instanceof PhasedLoadable)) {
                continue;
            }

            PhasedLoadable phasedLoadable = (PhasedLoadable) adEntry.ad.loadedAdapter;

            if (phasedLoadable != currentAd && phasedLoadable.isVideoAvailable()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Capacity limits plus the lifetime in milliseconds that is given to each new entry.
     */
    @VisibleForTesting
    static final class StreamSettings {

        @NonNull
        final AdCapacity capacity;

        final long lifetime;

        private StreamSettings(@NonNull AdCapacity capacity, long lifetime) {
            this.capacity = capacity;
            this.lifetime = lifetime;
        }

        @VisibleForTesting
        static final class AdCapacity {

            /**
             * minReady is the entry count that triggers notification, size is the pool target, and
             * videoLimit is the cap on unopened entries with video.
             */
            final int minReady, size, videoLimit;

            private AdCapacity(int minReady, int size, int videoLimit) {
                this.minReady = minReady;
                this.size = size;
                this.videoLimit = videoLimit;
            }

            @VisibleForTesting
            static class AdCapacityBuilder {

                @Nullable
                private Integer minReady;

                @Nullable
                private Integer size;

                @Nullable
                private Integer videoLimit;

                AdCapacityBuilder() {
                }

                AdCapacityBuilder(@NonNull VideoCapacity capacity) {
                    // Maps the public min, max and maxVideo values onto minReady, size and
                    // videoLimit.
                    this.minReady = capacity.min;
                    this.size = capacity.max;
                    this.videoLimit = capacity.maxVideo;
                }

                @NonNull
                public AdCapacity build() {
                    // Each missing value gets a default: minReady 1, size 3, videoLimit 2.
                    if (minReady == null) {
                        minReady = 1;
                    }
                    if (size == null) {
                        size = 3;
                    }
                    if (videoLimit == null) {
                        videoLimit = 2;
                    }
                    return new AdCapacity(minReady, size, videoLimit);
                }
            }
        }

        @VisibleForTesting
        static class StreamSettingsBuilder {

            @Nullable
            private AdCapacity.AdCapacityBuilder capacityBuilder;

            @Nullable
            private Long lifetime;

            @NonNull
            StreamSettingsBuilder setCapacity(@Nullable VideoCapacity capacity) {
                // A null capacity resets to the all-default capacity builder.
                capacityBuilder = capacity == null
                        ? null
                        : new AdCapacity.AdCapacityBuilder(capacity);
                return this;
            }

            @NonNull
            StreamSettingsBuilder setLifetime(@Nullable Long lifetime) {
                this.lifetime = lifetime;
                return this;
            }

            @NonNull
            public StreamSettings build() {
                if (capacityBuilder == null) {
                    capacityBuilder = new AdCapacity.AdCapacityBuilder();
                }
                if (lifetime == null) {
                    // 30 minutes
                    lifetime = 30 * 60 * 1000L;
                }
                return new StreamSettings(capacityBuilder.build(), lifetime);
            }
        }

    }

    @VisibleForTesting
    static class AdEntry {

        @NonNull
        final NativeAd ad;

        boolean opened;

        int useCount;

        long expiresAt;

        AdEntry(@NonNull NativeAd ad, long lifetime) {
            this(ad, false, 0, lifetime);
        }

        AdEntry(@NonNull NativeAd ad, boolean opened, int useCount, long lifetime) {
            this.ad = ad;
            this.opened = opened;
            this.useCount = useCount;
            // Example: a lifetime of 1800000 ms added at uptime 10000 expires at uptime 1810000.
            this.expiresAt = SystemClock.uptimeMillis() + lifetime;
        }

        boolean isExpired() {
            // Expired when uptime reaches expiresAt, including the exact moment.
            return expiresAt <= SystemClock.uptimeMillis();
        }

    }

    @VisibleForTesting
    static class AdEntryComparator implements Comparator<AdEntry> {

        @Override
        public int compare(AdEntry lhs, AdEntry rhs) {
            if (lhs.opened && !rhs.opened) {
                return 1;
            } else if (!lhs.opened && rhs.opened) {
                return -1;
            } else {
                if (lhs.isExpired() && !rhs.isExpired()) {
                    return 1;
                } else if (!lhs.isExpired() && rhs.isExpired()) {
                    return -1;
                } else {
                    if (lhs.useCount < rhs.useCount) {
                        return -1;
                    } else if (lhs.useCount > rhs.useCount) {
                        return 1;
                    }
                }

            }
            return 0;
        }

    }

    /**
     * Fans each event out to weakly held callbacks under its own lock, which is separate from the
     * source's lock.
     */
    private static class AdEventDispatcher implements AdEventCallback {

        @NonNull
        private final LinkedList<WeakReference<AdEventCallback>> callbacks;

        private AdEventDispatcher() {
            callbacks = new LinkedList<>();
        }

        private synchronized void addCallback(@Nullable AdEventCallback callback) {
            for (WeakReference<AdEventCallback> ref : callbacks) {
                // A callback already present is not added twice. A null callback also matches any
                // cleared reference.
                if (ref.get() == callback) return;
            }
            callbacks.add(new WeakReference<>(callback));
        }

        @Override
        public synchronized void onAdLoaded() {
            for (WeakReference<AdEventCallback> ref : callbacks) {
                AdEventCallback callback = ref.get();
                if (callback != null) {
                    callback.onAdLoaded();
                }
            }
        }

        @Override
        public synchronized void onAdFailed(ResponseStatus status) {
            for (WeakReference<AdEventCallback> ref : callbacks) {
                AdEventCallback callback = ref.get();
                if (callback != null) {
                    callback.onAdFailed(status);
                }
            }
        }

        @Override
        public synchronized void onAdOpened() {
            for (WeakReference<AdEventCallback> ref : callbacks) {
                AdEventCallback callback = ref.get();
                if (callback != null) {
                    callback.onAdOpened();
                }
            }
        }

        @Override
        public synchronized void onAdClicked() {
            for (WeakReference<AdEventCallback> ref : callbacks) {
                AdEventCallback callback = ref.get();
                if (callback != null) {
                    callback.onAdClicked();
                }
            }
        }

        @Override
        public synchronized void onAdClosed() {
            for (WeakReference<AdEventCallback> ref : callbacks) {
                AdEventCallback callback = ref.get();
                if (callback != null) {
                    callback.onAdClosed();
                }
            }
        }

        @Override
        public synchronized void onAdCompleted() {
            for (WeakReference<AdEventCallback> ref : callbacks) {
                AdEventCallback callback = ref.get();
                if (callback != null) {
                    callback.onAdCompleted();
                }
            }
        }

    }

}
