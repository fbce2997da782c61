/*
 * Keeps per-ad-unit state in a process-wide registry keyed by ad unit id: a handshake token,
 * server-given positioning and in-feed pool settings, a do-not-disturb window, a request cooldown,
 * and a Delays set of timing values. Callers get the shared instance with getInstance, feed server
 * settings through set, and then query it. Because set rebuilds Delays, later cooldowns,
 * do-not-disturb windows and TTL checks use the server values. All time checks use
 * SystemClock.uptimeMillis, so any creation time passed in must come from that same clock. Delays
 * is immutable and is replaced as a whole through DelaysBuilder, which fills unset values with
 * defaults.
 */
package com.privito.sdk.banner;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.network.response.SettingsResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdUnitStorage {
    /**
     * Registry of one storage per ad unit id. This class has no removal path, so state outlives
     * any single ad object that shares the id.
     */
    @NonNull
    private static final Map<String, AdUnitStorage> INSTANCES = new ConcurrentHashMap<>();
    @NonNull
    private final BannerType bannerType;
    @Nullable
    private ExpiringToken handshake;
    @Nullable
    private PositionStrategy streamAdPositioning;
    @Nullable
    private CapacityConfig inFeedAdPoolSettings;
    @Nullable
    private RequestTimeout timeout;
    @Nullable
    private Expiration doNotDisturb;
    /**
     * Current timing values. They start from the builder defaults for the banner type and are
     * replaced, not mutated, whenever set() receives pool or cooldown data.
     */
    @NonNull
    @VisibleForTesting
    Delays delay;

    private AdUnitStorage(@NonNull BannerType bannerType) {
        this.bannerType = bannerType;
        delay = new Delays.DelaysBuilder().build(bannerType);
    }

    /**
     * Synchronized so two callers can't create separate instances for the same id. The banner type
     * is used only on first creation: a later call with the same id but another type gets the
     * existing instance unchanged.
     */
    @NonNull
    public static synchronized AdUnitStorage getInstance(@NonNull String adUnitId, @NonNull BannerType bannerType) {
        AdUnitStorage storage = INSTANCES.get(adUnitId);
        if (storage == null) {
            storage = new AdUnitStorage(bannerType);
            INSTANCES.put(adUnitId, storage);
        }
        return storage;
    }

    /**
     * Looks up without creating. An id that never went through getInstance is a no-op.
     */
    public static void resetHandshake(@NonNull String adUnitId) {
        final AdUnitStorage instance = INSTANCES.get(adUnitId);
        if (instance != null) {
            instance.resetHandshake();
        }
    }

    /**
     * Overwrites doNotDisturb, stream positioning and in-feed pool settings unconditionally, so a
     * response with any of them null clears the previous value. When both adPool and adPoolInFeed
     * are present, the in-feed lifetime is applied second and wins.
     */
    public void set(@NonNull SettingsResponse.Settings settings) {
        doNotDisturb = settings.doNotDisturb;
        streamAdPositioning = settings.inFeed;
        inFeedAdPoolSettings = settings.adPoolInFeed;
        if (settings.adPool != null) {
            // A null lifetime here does not keep the old TTL. build() falls back to the banner
            // type's default.
            delay = delay.toBuilder().setTtlMillis(settings.adPool.lifetime).build(bannerType);
        }
        if (settings.adPoolInFeed != null) {
            delay = delay.toBuilder().setTtlMillis(settings.adPoolInFeed.lifetime).build(bannerType);
        }
        // Each cooldown value is passed as-is. A null one falls back in build() to 0 for click and
        // impression and to 30000 ms for empty and error responses, not to the previous value.
        if (settings.cooldown != null) {
            delay = delay.toBuilder()
                    .setClickTimeoutMillis(settings.cooldown.click)
                    .setImpressionTimeoutMillis(settings.cooldown.impression)
                    .setEmptyResponseDelayMillis(settings.cooldown.responseEmpty)
                    .setErrorResponseDelayMillis(settings.cooldown.responseError)
                    .build(bannerType);
        }
    }

    @Nullable
    public CapacityConfig getInFeedAdPoolSettings() {
        return inFeedAdPoolSettings;
    }

    public void setHandshake(@Nullable ExpiringToken handshakeData) {
        handshake = handshakeData;
    }

    @Nullable
    public String getHandshakeKey() {
        return handshake == null ? null : handshake.getToken();
    }

    /**
     * Keeps the handshake object and only clears its token. With no handshake nothing happens.
     */
    public void resetHandshake() {
        if (handshake != null) {
            handshake.clearToken();
        }
    }

    /**
     * No handshake counts as expired, and below it counts as not valid.
     */
    public boolean isHandshakeExpired() {
        return handshake == null || handshake.isExpired();
    }

    public boolean hasValidHandshake() {
        return handshake != null && handshake.isValid();
    }

    /**
     * A null window means do-not-disturb is off.
     */
    public boolean isDoNotDisturb() {
        return doNotDisturb != null && doNotDisturb.isActive();
    }

    /**
     * Starts a window of emptyResponseDelayMillis from the current Delays, 30 s unless the server
     * sent a cooldown. The error variant below uses errorResponseDelayMillis the same way.
     */
    public void setDoNotDisturbByEmptyResponse() {
        doNotDisturb = new Expiration.Builder()
                .setDuration(delay.emptyResponseDelayMillis).build();
    }

    public void setDoNotDisturbByErrorResponse() {
        doNotDisturb = new Expiration.Builder()
                .setDuration(delay.errorResponseDelayMillis).build();
    }

    @Nullable
    public PositionStrategy getStreamAdPositioning() {
        return streamAdPositioning;
    }

    /**
     * Elapsed time is clamped at 0, so a creation time ahead of now never counts as expired.
     * Example: ttl 60000, created at 10000, now 75000 gives elapsed 65000 > 60000, so it is
     * expired.
     */
    boolean isTtlExpired(long creationTimeMillis) {
        return delay.ttlMillis < Math.max(0L, SystemClock.uptimeMillis() - creationTimeMillis);
    }

    /**
     * No running cooldown counts as elapsed.
     */
    boolean isRequestTimeoutElapsed() {
        return timeout == null || timeout.isExpired();
    }

    /**
     * Integer division truncates: 2500 ms remaining reports 2, and anything under 1000 ms reports
     * 0.
     */
    long getRequestTimeoutRemainingSeconds() {
        return timeout == null ? 0 : timeout.getRemainingMillis() / 1000;
    }

    /**
     * Replaces any running cooldown rather than extending it. With the default 0 ms the new
     * timeout is already expired, and the click variant below behaves the same way.
     */
    void startRequestTimeoutByImpression() {
        timeout = new RequestTimeout(delay.impressionTimeoutMillis);
    }

    void startRequestTimeoutByClick() {
        timeout = new RequestTimeout(delay.clickTimeoutMillis);
    }

    /**
     * Absolute deadline on the uptime clock, fixed at construction.
     */
    static class RequestTimeout {
        private final long deadlineMillis;

        RequestTimeout(long timeoutMillis) {
            // A 0 timeout stores deadline 0, which is at or before any uptime, so it is expired
            // from the start. Example: 5000 ms created at uptime 100000 gives deadline 105000, and
            // at 102500 the remaining time is 2500.
            this.deadlineMillis = timeoutMillis == 0 ? 0 : (SystemClock.uptimeMillis() + timeoutMillis);
        }

        boolean isExpired() {
            return deadlineMillis <= SystemClock.uptimeMillis();
        }

        long getRemainingMillis() {
            // Checks expiry first so the result is never negative.
            return isExpired() ? 0 : deadlineMillis - SystemClock.uptimeMillis();
        }
    }

    /**
     * Immutable snapshot of five millisecond values: impression and click cooldowns,
     * do-not-disturb lengths after empty and error responses, and ad lifetime.
     */
    static final class Delays {
        @VisibleForTesting
        final long impressionTimeoutMillis;
        @VisibleForTesting
        final long clickTimeoutMillis;
        @VisibleForTesting
        final long emptyResponseDelayMillis;
        @VisibleForTesting
        final long errorResponseDelayMillis;
        @VisibleForTesting
        final long ttlMillis;

        private Delays(long impressionTimeoutMillis,
                       long clickTimeoutMillis,
                       long emptyResponseDelayMillis,
                       long errorResponseDelayMillis,
                       long ttlMillis) {
            this.impressionTimeoutMillis = impressionTimeoutMillis;
            this.clickTimeoutMillis = clickTimeoutMillis;
            this.emptyResponseDelayMillis = emptyResponseDelayMillis;
            this.errorResponseDelayMillis = errorResponseDelayMillis;
            this.ttlMillis = ttlMillis;
        }

        @NonNull
        Delays.DelaysBuilder toBuilder() {
            return new Delays.DelaysBuilder(this);
        }

        /**
         * Uses boxed fields so null can mean "use the default".
         */
        public static class DelaysBuilder {
            @Nullable
            private Long impressionTimeoutMillis;
            @Nullable
            private Long clickTimeoutMillis;
            @Nullable
            private Long emptyResponseDelayMillis;
            @Nullable
            private Long errorResponseDelayMillis;
            @Nullable
            private Long ttlMillis;

            public DelaysBuilder() {
            }

            public DelaysBuilder(@NonNull Delays delay) {
                this.impressionTimeoutMillis = delay.impressionTimeoutMillis;
                this.clickTimeoutMillis = delay.clickTimeoutMillis;
                this.errorResponseDelayMillis = delay.errorResponseDelayMillis;
                this.emptyResponseDelayMillis = delay.emptyResponseDelayMillis;
                this.ttlMillis = delay.ttlMillis;
            }

            @NonNull
            public Delays.DelaysBuilder setImpressionTimeoutMillis(@Nullable Long impressionTimeoutMillis) {
                this.impressionTimeoutMillis = impressionTimeoutMillis;
                return this;
            }

            @NonNull
            public Delays.DelaysBuilder setClickTimeoutMillis(@Nullable Long clickTimeoutMillis) {
                this.clickTimeoutMillis = clickTimeoutMillis;
                return this;
            }

            @NonNull
            public Delays.DelaysBuilder setErrorResponseDelayMillis(@Nullable Long errorResponseDelayMillis) {
                this.errorResponseDelayMillis = errorResponseDelayMillis;
                return this;
            }

            @NonNull
            public Delays.DelaysBuilder setEmptyResponseDelayMillis(@Nullable Long emptyResponseDelayMillis) {
                this.emptyResponseDelayMillis = emptyResponseDelayMillis;
                return this;
            }

            @NonNull
            Delays.DelaysBuilder setTtlMillis(@Nullable Long ttlMillis) {
                this.ttlMillis = ttlMillis;
                return this;
            }

            /**
             * Fills each null with its default and writes it back into the builder, so reusing the
             * builder keeps those filled values. The TTL default comes from the banner type.
             */
            @NonNull
            public Delays build(@NonNull BannerType bannerType) {
                if (impressionTimeoutMillis == null) {
                    impressionTimeoutMillis = 0L;
                }
                if (clickTimeoutMillis == null) {
                    clickTimeoutMillis = 0L;
                }
                if (emptyResponseDelayMillis == null) {
                    emptyResponseDelayMillis = 30 * 1000L;
                }
                if (errorResponseDelayMillis == null) {
                    errorResponseDelayMillis = 30 * 1000L;
                }
                if (ttlMillis == null) {
                    ttlMillis = bannerType.ttlMillis();
                }
                return new Delays(impressionTimeoutMillis,
                        clickTimeoutMillis,
                        emptyResponseDelayMillis,
                        errorResponseDelayMillis,
                        ttlMillis);
            }
        }
    }
}
