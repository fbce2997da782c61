/*
 * Holds a key string with an id, a lifetime, an expiry and a failure count, saves them under a
 * prefix in SharedPreferences and rebuilds them through EncryptionKeyBuilder. The builder's
 * build() rejects an empty key string and fills defaults for id, ttl, expiry and failure count.
 * Configuration uses these objects both for its current key and for its set of stored keys.
 */
package com.privito.sdk.insights;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Immutable key string with an id and an expiry. The expiry is a System.currentTimeMillis()
 * instant.
 */
class EncryptionKey {
    @NonNull
    final String key;
    @NonNull
    final String id;
    /**
     * Lifetime in milliseconds, used only to compute the expiry when none is given;
     * Configuration.build() sets it to the send interval.
     */
    final long ttl;
    @VisibleForTesting
    final long expired;
    final int numFailures;

    @VisibleForTesting
    EncryptionKey(@NonNull String key,
                         @NonNull String id,
                         long ttl,
                         long expired,
                         int numFailures) {
        this.key = key;
        this.id = id;
        this.ttl = ttl;
        this.expired = expired;
        this.numFailures = numFailures;
    }


    /**
     * These five names must match save and the preferences constructor; removeFrom relies on them
     * so that a removed key leaves none of its entries behind.
     */
    static void appendKeyNames(@NonNull String prefix, @NonNull List<String> keys) {
        keys.add(prefix + ".key");
        keys.add(prefix + ".id");
        keys.add(prefix + ".ttl");
        keys.add(prefix + ".expired");
        keys.add(prefix + ".numFailures");
    }

    static void removeFrom(@NonNull SharedPreferences.Editor editor, @NonNull String prefix) {
        final List<String> keys = new ArrayList<>();
        appendKeyNames(prefix, keys);
        for (String key : keys) {
            editor.remove(key);
        }
    }

    /**
     * The entries are read back by EncryptionKeyBuilder(SharedPreferences, String) under the same
     * prefix.
     */
    void save(@NonNull SharedPreferences.Editor editor, @NonNull String prefix) {
        editor.putString(prefix + ".key", key);
        editor.putString(prefix + ".id", id);
        editor.putLong(prefix + ".ttl", ttl);
        editor.putLong(prefix + ".expired", expired);
        editor.putInt(prefix + ".numFailures", numFailures);
    }

    /**
     * An expiry equal to the current time already counts as expired.
     */
    boolean isExpired() {
        return expired <= System.currentTimeMillis();
    }

    long getRemainingTime() {
        // Clamped at 0: an expiry of 5000 gives 2000 at time 3000 and 0 at time 7000.
        return Math.max(0, expired - System.currentTimeMillis());
    }

    @NonNull
    EncryptionKeyBuilder toBuilder() {
        return new EncryptionKeyBuilder(this);
    }

    static class EncryptionKeyBuilder {
        @Nullable private String key;
        @Nullable private String id;
        @Nullable private Long ttl;
        @Nullable private Long expired;
        @Nullable private Integer numFailures;

        EncryptionKeyBuilder() {
        }

        private EncryptionKeyBuilder(@NonNull EncryptionKey encryptionKey) {
            this.key = encryptionKey.key;
            this.id = encryptionKey.id;
            this.ttl = encryptionKey.ttl;
            this.expired = encryptionKey.expired;
            this.numFailures = encryptionKey.numFailures;
        }

        /**
         * A missing number stays null so build() defaults apply; a missing expiry becomes now plus
         * ttl instead of 0, which would already lie in the past.
         */
        EncryptionKeyBuilder(@NonNull SharedPreferences preferences,
                                    @NonNull String prefix) {
            this.key = preferences.getString(prefix + ".key", null);
            this.id = preferences.getString(prefix + ".id", null);
            if (preferences.contains(prefix + ".ttl")) {
                this.ttl = preferences.getLong(prefix + ".ttl", 0);
            }
            if (preferences.contains(prefix + ".expired")) {
                this.expired = preferences.getLong(prefix + ".expired", 0);
            }
            if (preferences.contains(prefix + ".numFailures")) {
                this.numFailures = preferences.getInt(prefix + ".numFailures", 0);
            }
        }

        @NonNull
        public EncryptionKeyBuilder setKey(@Nullable String key) {
            this.key = key;
            return this;
        }

        @NonNull
        EncryptionKeyBuilder setId(@Nullable String id) {
            this.id = id;
            return this;
        }

        @NonNull
        EncryptionKeyBuilder setTtl(@Nullable Long ttl) {
            this.ttl = ttl;
            return this;
        }

        @NonNull
        EncryptionKeyBuilder setExpired(@Nullable Long expired) {
            this.expired = expired;
            return this;
        }

        @NonNull
        EncryptionKeyBuilder setNumFailures(@Nullable Integer numFailures) {
            this.numFailures = numFailures;
            return this;
        }

        @Nullable
        public EncryptionKey build() {
            if (TextUtils.isEmpty(this.key)) {
                return null;
            }
            if (TextUtils.isEmpty(this.id)) {
                // A random UUID, so each key built without an id gets its own.
                this.id = UUID.randomUUID().toString();
            }
            if (ttl == null || ttl <= 0) {
                // Zero or negative lifetimes fall back to 86400000, which is 24 hours.
                ttl = 86400000L;
            }
            if (expired == null) {
                // Example: ttl 60000 at time 1000 gives expiry 61000.
                expired = System.currentTimeMillis() + ttl;
            }
            if (numFailures == null) {
                numFailures = 0;
            }
            return new EncryptionKey(
                    key,
                    id,
                    ttl,
                    expired,
                    numFailures
            );
        }
    }
}
