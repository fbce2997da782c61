/*
 * Holds the insights settings (current encryption key, older keys, endpoint, send interval,
 * lifetime, collection state, per-signal entries and failure count) as an immutable value that is
 * only produced by ConfigurationBuilder. A builder is filled from a server JSON object, from
 * SharedPreferences under a prefix, or from an existing configuration, and build() supplies a
 * default for each missing field. mergeWith combines a stored configuration with a newly received
 * one, and it moves the current key into the stored key set when the key string changes. save
 * writes the same preference names that the preferences builder reads back. The status checks and
 * getNextDelay compare expiry instants with the current time.
 */
package com.privito.sdk.insights;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.privito.sdk.network.tls.ByteArrayBody;
import com.privito.sdk.network.tls.RequestBody;

/**
 * Immutable snapshot of the insights configuration; changes go through toBuilder() and build().
 * Expiry values are System.currentTimeMillis() instants, so a stored expiry keeps its meaning
 * across a reboot.
 */
class Configuration {
    /**
     * Current key; null when no key string was supplied, in which case build() with no failures
     * sets the expiry to the build time.
     */
    @Nullable
    final EncryptionKey encryptionKey;
    @Nullable
    final String endpointUrl;
    /**
     * Milliseconds, at least 0 after build(); build() also uses it as the ttl of the current key.
     */
    @VisibleForTesting
    final long sendInterval;
    /**
     * Lifetime in milliseconds used to compute expired when no expiry is given; build() replaces
     * null, zero or a negative value with 86400000, which is 24 hours.
     */
    final long ttl;
    @NonNull
    final CollectionState collectionState;
    @NonNull
    final List<ConfigEntry> signals;
    /**
     * Older keys kept beside the current one; canSend needs at least one, and getNextDelay tracks
     * their expiries.
     */
    @NonNull
    final Set<EncryptionKey> encryptionKeys;
    private final long expired;
    /**
     * Any non-zero count makes isActive, hasValidEncryptionKey and canSend all return false.
     */
    @VisibleForTesting
    final int numFailures;

    /**
     * Wraps the collections as read-only views, which do not copy them, so whoever passes them in
     * must not change them afterwards.
     */
    @VisibleForTesting
    Configuration(@Nullable EncryptionKey encryptionKey,
                          @NonNull Set<EncryptionKey> encryptionKeys,
                          @Nullable String endpointUrl,
                          long sendInterval,
                          @NonNull List<ConfigEntry> signals,
                          @NonNull CollectionState collectionState,
                          long ttl,
                          long expired,
                          int numFailures) {
        this.encryptionKey = encryptionKey;
        this.endpointUrl = endpointUrl;
        this.sendInterval = sendInterval;
        this.ttl = ttl;
        this.collectionState = collectionState;
        this.signals = Collections.unmodifiableList(signals);
        this.encryptionKeys = Collections.unmodifiableSet(encryptionKeys);
        this.expired = expired;
        this.numFailures = numFailures;
    }

    /**
     * Writes each field under prefix plus a field suffix, the same names
     * ConfigurationBuilder(SharedPreferences, String) reads. It only fills the editor, so the
     * caller must apply or commit it.
     */
    void save(@NonNull SharedPreferences.Editor editor, @NonNull String prefix) {
        if (encryptionKey != null) {
            encryptionKey.save(editor, prefix + ".encryptionKey");
        } else {
            // Removes the previous key's entries so that a later load does not bring back a key
            // this configuration no longer has.
            EncryptionKey.removeFrom(editor, prefix + ".encryptionKey");
        }
        editor.putString(prefix + ".endpointUrl", endpointUrl);
        editor.putLong(prefix + ".sendInterval", sendInterval);
        editor.putLong(prefix + ".ttl", ttl);
        editor.putString(prefix + ".collectionState", collectionState.name());
        // Signals and stored keys each write a count at their own prefix and each element under
        // prefix.index.
        new Signals(signals).save(editor, prefix + ".signals");
        new EncryptionKeys(encryptionKeys).save(editor, prefix + ".encryptionKeys");
        editor.putLong(prefix + ".expired", expired);
        editor.putInt(prefix + ".numFailures", numFailures);
    }

    /**
     * A keyless configuration built with no failures is expired on creation and so is never
     * active.
     */
    boolean isActive() {
        return !isExpired()
                && numFailures == 0
                && collectionState == CollectionState.ENABLED;
    }

    /**
     * Looks only at the current key; keys in encryptionKeys do not count here.
     */
    boolean hasValidEncryptionKey() {
        return numFailures == 0
                && encryptionKey != null
                && !encryptionKey.isExpired();
    }

    /**
     * Depends on the stored key set; a current encryptionKey alone does not satisfy this check.
     */
    boolean canSend() {
        return !TextUtils.isEmpty(endpointUrl)
                && numFailures == 0
                && !encryptionKeys.isEmpty();
    }

    /**
     * An expiry equal to the current time already counts as expired.
     */
    boolean isExpired() {
        return expired <= System.currentTimeMillis();
    }

    @VisibleForTesting
    long getTimeToExpiry() {
        // Clamped at 0, so an expiry of 5000 gives 0 at time 7000 and 2000 at time 3000.
        return Math.max(0, expired - System.currentTimeMillis());
    }

    @VisibleForTesting
    long getNextDelay() {
        // Takes the smallest of the time to configuration expiry, the nearest enabled signal
        // interval, the current key's remaining time and the nearest stored-key expiry. Example:
        // expiry in 30000, a signal due in 5000 and the key in 60000 give 5000. The
        // configuration's own time to expiry is always included, so the result never stays at
        // Long.MAX_VALUE.
        long delay = Long.MAX_VALUE;
        delay = Math.min(delay, getTimeToExpiry());
        if (encryptionKey != null) {
            if (collectionState == CollectionState.ENABLED) {
                // Signal intervals count only while collection is ENABLED with a key; with a null
                // key this step and the key step are both skipped.
                delay = Math.min(delay, new Signals(signals).getMinDelay());
            }
            delay = Math.min(delay, encryptionKey.getRemainingTime());
        }
        delay = Math.min(delay, new EncryptionKeys(encryptionKeys).getMinRemainingTime());
        return delay;
    }

    @Nullable
    RequestBody toRequestBody() {
        // Serializes only the signals array; a JSON or encoding failure yields null instead of an
        // exception, so callers must check for null.
        try {
            return new ByteArrayBody(toJson().toString(), "application/json");
        } catch (UnsupportedEncodingException | JSONException e) {
            return null;
        }
    }

    @NonNull
    JSONObject toJson() throws JSONException {
        return writeJson(new JSONObject());
    }

    @NonNull
    private JSONObject writeJson(@NonNull JSONObject json) throws JSONException {
        // Key, endpoint, intervals and state are not written, so passing this JSON to
        // ConfigurationBuilder(JSONObject) restores the signals and leaves defaults for everything
        // else.
        json.put("signals", new Signals(signals).toJson());
        return json;
    }

    @NonNull
    ConfigurationBuilder toBuilder() {
        return new ConfigurationBuilder(this);
    }

    /**
     * Every field is nullable, with null meaning unset; build() replaces each null with a default
     * and stores that default back in the field.
     */
    static class ConfigurationBuilder {
        @Nullable private EncryptionKey.EncryptionKeyBuilder encryptionKey;
        @Nullable private String endpointUrl;
        @Nullable private Long sendInterval;
        @Nullable private Long ttl;
        @Nullable private CollectionState collectionState;
        @Nullable private Signals.SignalsBuilder signals;
        @Nullable private EncryptionKeys.EncryptionKeysBuilder encryptionKeys;
        @Nullable private Long expired;
        @Nullable private Integer numFailures;

        ConfigurationBuilder(@NonNull JSONObject json) {
            // The stored key set, expiry and failure count are never read from JSON and take
            // build() defaults. A key builder is always created, and it builds to null when
            // encryptionKey is missing or empty.
            this.encryptionKey = new EncryptionKey.EncryptionKeyBuilder()
                    .setKey(json.optString("encryptionKey", null));
            this.endpointUrl = json.optString("endpointUrl", null);
            // -1 is the not-present marker, so an explicit -1 in the JSON is treated as missing
            // and build() supplies the default.
            if (json.optLong("sendInterval", -1) != -1) {
                this.sendInterval = json.optLong("sendInterval");
            }
            if (json.optLong("ttl", -1) != -1) {
                this.ttl = json.optLong("ttl");
            }
            this.collectionState = CollectionState.parse(json.optString("collectionState", null));
            this.signals = new Signals.SignalsBuilder(json.optJSONArray("signals"));
        }

        ConfigurationBuilder(@NonNull SharedPreferences preferences, @NonNull String prefix) {
            // The contains() checks keep a missing number null so that build() defaults apply
            // instead of the getter's 0; a missing expiry becomes now plus ttl, whereas 0 would
            // already lie in the past.
            this.encryptionKey = new EncryptionKey.EncryptionKeyBuilder(preferences, prefix + ".encryptionKey");
            this.endpointUrl = preferences.getString(prefix + ".endpointUrl", null);
            if (preferences.contains(prefix + ".sendInterval")) {
                this.sendInterval = preferences.getLong(prefix + ".sendInterval", 0);
            }
            if (preferences.contains(prefix + ".ttl")) {
                this.ttl = preferences.getLong(prefix + ".ttl", 0);
            }
            this.collectionState = CollectionState.parse(preferences.getString(prefix + ".collectionState", null));
            this.signals = new Signals.SignalsBuilder(preferences, prefix + ".signals");
            // Stored keys are read only when their count entry exists; otherwise build() starts
            // from an empty set.
            if (preferences.contains(prefix + ".encryptionKeys")) {
                this.encryptionKeys = new EncryptionKeys.EncryptionKeysBuilder(preferences, prefix + ".encryptionKeys");
            }
            if (preferences.contains(prefix + ".expired")) {
                this.expired = preferences.getLong(prefix + ".expired", 0);
            }
            if (preferences.contains(prefix + ".numFailures")) {
                this.numFailures = preferences.getInt(prefix + ".numFailures", 0);
            }
        }

        private ConfigurationBuilder(@NonNull Configuration configuration) {
            // Copies every field, so toBuilder().build() keeps each key's id and expiry, though
            // build() resets the current key's ttl to the send interval.
            this.encryptionKey = (configuration.encryptionKey == null)
                    ? null
                    : configuration.encryptionKey.toBuilder();
            this.endpointUrl = configuration.endpointUrl;
            this.sendInterval = configuration.sendInterval;
            this.ttl = configuration.ttl;
            this.collectionState = configuration.collectionState;
            this.signals = new Signals.SignalsBuilder(configuration.signals);
            this.encryptionKeys = new EncryptionKeys(configuration.encryptionKeys).toBuilder();
            this.expired = configuration.expired;
            this.numFailures = configuration.numFailures;
        }

        @NonNull
        ConfigurationBuilder setEncryptionKey(@Nullable EncryptionKey.EncryptionKeyBuilder encryptionKey) {
            this.encryptionKey = encryptionKey;
            return this;
        }

        @NonNull
        ConfigurationBuilder setEndpointUrl(@Nullable String endpointUrl) {
            this.endpointUrl = endpointUrl;
            return this;
        }

        @NonNull
        ConfigurationBuilder setSendInterval(@Nullable Long sendInterval) {
            this.sendInterval = sendInterval;
            return this;
        }

        @NonNull
        ConfigurationBuilder setTtl(@Nullable Long ttl) {
            this.ttl = ttl;
            return this;
        }

        @NonNull
        ConfigurationBuilder setExpired(@Nullable Long expired) {
            this.expired = expired;
            return this;
        }

        @NonNull
        ConfigurationBuilder setCollectionState(@Nullable CollectionState collectionState) {
            this.collectionState = collectionState;
            return this;
        }

        @NonNull
        ConfigurationBuilder setSignals(@Nullable Signals.SignalsBuilder signals) {
            this.signals = signals;
            return this;
        }

        @NonNull
        ConfigurationBuilder setSignalList(@NonNull List<ConfigEntry> signals) {
            // Converts through Signals, so entries sharing a key collapse to the last one in list
            // order.
            this.signals = new Signals(signals).toBuilder();
            return this;
        }

        @NonNull
        ConfigurationBuilder setEncryptionKeys(@Nullable EncryptionKeys.EncryptionKeysBuilder encryptionKeys) {
            this.encryptionKeys = encryptionKeys;
            return this;
        }

        @NonNull
        ConfigurationBuilder setEncryptionKeySet(@NonNull Set<EncryptionKey> encryptionKeys) {
            // Converts through EncryptionKeys; the keys are rebuilt from their builders, which
            // keeps each id and expiry.
            this.encryptionKeys = new EncryptionKeys(encryptionKeys).toBuilder();
            return this;
        }

        @NonNull
        ConfigurationBuilder setNumFailures(@Nullable Integer numFailures) {
            this.numFailures = numFailures;
            return this;
        }

        @NonNull
        Configuration build() {
            // Null or negative intervals become 0.
            if (this.sendInterval == null || this.sendInterval < 0) {
                this.sendInterval = 0L;
            }
            if (this.encryptionKey != null) {
                // The current key's ttl always follows the send interval. With 0,
                // EncryptionKeyBuilder.build() falls back to 86400000; with 60000 at time 1000, a
                // key that has no expiry yet gets 61000.
                this.encryptionKey.setTtl(this.sendInterval);
            }
            if (this.ttl == null || this.ttl <= 0) {
                this.ttl = 86400000L;
            }
            if (this.collectionState == null) {
                this.collectionState = CollectionState.DISABLED;
            }
            if (this.signals == null) {
                this.signals = new Signals.SignalsBuilder();
            }
            if (this.encryptionKeys == null) {
                this.encryptionKeys = new EncryptionKeys.EncryptionKeysBuilder();
            }
            if (this.expired == null) {
                // Example: time 1000 and ttl 86400000 give expiry 86401000. Defaults are written
                // back into the builder fields, so a second build() reuses them.
                this.expired = System.currentTimeMillis() + ttl;
            }
            if (this.numFailures == null) {
                this.numFailures = 0;
            }
            final EncryptionKey encryptionKey = this.encryptionKey == null
                    ? null
                    : this.encryptionKey.build();
            // Without a usable key the configuration is marked as expired right away
            if (encryptionKey == null && numFailures == 0) {
                // This instant also replaces the builder's expiry, so isExpired is already true
                // and getNextDelay returns 0. A configuration with failures keeps its expiry
                // instead.
                expired = System.currentTimeMillis();
            }
            // encryptionKeys.build() drops key builders with an empty key string, and
            // signals.build() drops entries whose builder returns null.
            return new Configuration(
                    encryptionKey,
                    encryptionKeys.build().keys,
                    endpointUrl,
                    sendInterval,
                    signals.build(),
                    collectionState,
                    ttl,
                    expired,
                    numFailures
            );
        }
    }

    @VisibleForTesting
    enum CollectionState {
        ENABLED, DISABLED;

        @Nullable
        static CollectionState parse(@Nullable String name) {
            if (!TextUtils.isEmpty(name)) {
                final CollectionState[] values = CollectionState.values();
                for (final CollectionState state : values) {
                    if (state.name().equalsIgnoreCase(name)) {
                        return state;
                    }
                }
            }
            return null;
        }
    }

    /**
     * EncryptionKey does not override equals or hashCode, so this set compares keys by identity;
     * withKey compares ids itself.
     */
    static class EncryptionKeys {
        @NonNull
        final Set<EncryptionKey> keys;

        @VisibleForTesting
        EncryptionKeys(@NonNull Set<EncryptionKey> encryptionKeys) {
            this.keys = Collections.unmodifiableSet(encryptionKeys);
        }

        void save(@NonNull SharedPreferences.Editor editor, @NonNull String prefix) {
            // The count sits at the bare prefix, and ConfigurationBuilder checks for it before
            // reading any keys; each key goes under prefix.index.
            editor.putInt(prefix, keys.size());
            // The inner loop advances the index once per stored key
            for (int i = 0; i < keys.size(); ++i) {
                for (EncryptionKey key : keys) {
                    key.save(editor, prefix + "." + i);
                    ++i;
                }
            }
        }

        long getMinRemainingTime() {
            // An empty set returns Long.MAX_VALUE, which has no effect on the minimum in
            // getNextDelay.
            long delay = Long.MAX_VALUE;
            for (EncryptionKey key : keys) {
                delay = Math.min(delay, key.getRemainingTime());
            }
            return delay;
        }

        @NonNull
        EncryptionKeys withKey(@NonNull EncryptionKey encryptionKey) {
            boolean matchingKey = false;
            final Set<EncryptionKey> newKeys = new HashSet<>(keys.size());
            for (EncryptionKey key : keys) {
                if (key.id.equals(encryptionKey.id)) {
                    matchingKey = true;
                }
                newKeys.add(key);
            }
            if (!matchingKey) {
                newKeys.add(encryptionKey);
            }
            return new EncryptionKeysBuilder(newKeys).build();
        }

        @NonNull
        EncryptionKeysBuilder toBuilder() {
            return new EncryptionKeysBuilder(keys);
        }

        static class EncryptionKeysBuilder {
            @Nullable
            private Set<EncryptionKey.EncryptionKeyBuilder> keys;

            /**
             * Leaves keys null, which build() treats as an empty set.
             */
            EncryptionKeysBuilder() {
            }

            EncryptionKeysBuilder(@NonNull SharedPreferences preferences,
                                      @NonNull String prefix) {
                // A missing count reads as 0 and yields an empty set.
                final int size = preferences.getInt(prefix, 0);
                this.keys = new HashSet<>(size);
                for (int i = 0; i < size; ++i) {
                    keys.add(new EncryptionKey.EncryptionKeyBuilder(preferences, prefix + "." + i));
                }
            }

            EncryptionKeysBuilder(@NonNull Set<EncryptionKey> keys) {
                this.keys = new HashSet<>(keys.size());
                for (EncryptionKey key : keys) {
                    this.keys.add(key.toBuilder());
                }
            }

            @NonNull
            EncryptionKeys build() {
                if (keys == null) {
                    return new EncryptionKeys(Collections.<EncryptionKey>emptySet());
                }
                final Set<EncryptionKey> set = new HashSet<>(keys.size());
                for (EncryptionKey.EncryptionKeyBuilder key : keys) {
                    final EncryptionKey encryptionKey = key.build();
                    if (encryptionKey != null) {
                        set.add(encryptionKey);
                    }
                }
                return new EncryptionKeys(set);
            }
        }

    }

    /**
     * Indexes entries by their key; when two entries share a key the later one replaces the
     * earlier, so the map can be smaller than the input.
     */
    private static class Signals {
        @NonNull
        final Map<String, ConfigEntry> byName;

        Signals(@NonNull Collection<ConfigEntry> entries) {
            final Map<String, ConfigEntry> map = new HashMap<>();
            for (ConfigEntry configEntry : entries) {
                map.put(configEntry.key, configEntry);
            }
            this.byName = Collections.unmodifiableMap(map);
        }

        long getMinDelay() {
            // Only enabled entries with a set, unexpired interval count; with none, Long.MAX_VALUE
            // is returned.
            long delay = Long.MAX_VALUE;
            for (ConfigEntry entry : byName.values()) {
                if (entry.isEnabled() && entry.interval != null && !entry.interval.isExpired()) {
                    delay = Math.min(delay, entry.interval.getRemainingTime());
                }
            }
            return delay;
        }

        @NonNull
        Signals merge(@NonNull List<ConfigEntry> entries) {
            // The result holds exactly the keys of entries, so signals found only in this set are
            // dropped. For a key in both, the old entry is kept but takes the new state and
            // interval: this {a, b} merged with {b, c} gives the old b with new settings plus the
            // new c. If rebuilding the old entry returns null, that key is left out.
            final Map<String, ConfigEntry> map = new HashMap<>();
            for (ConfigEntry newEntry : entries) {
                if (byName.containsKey(newEntry.key)) {
                    final ConfigEntry.ConfigEntryBuilder configEntryBuilder = byName.get(newEntry.key)
                            .toBuilder()
                            .setState(newEntry.state)
                            .setInterval(newEntry.interval);
                    final ConfigEntry configEntry = configEntryBuilder.build();
                    if (configEntry != null) {
                        map.put(newEntry.key, configEntry);
                    }
                } else {
                    map.put(newEntry.key, newEntry);
                }
            }
            return new Signals(map.values());
        }

        @NonNull
        Signals.SignalsBuilder toBuilder() {
            return new Signals.SignalsBuilder(byName.values());
        }

        void save(@NonNull SharedPreferences.Editor editor, @NonNull String prefix) {
            if (byName.isEmpty()) {
                // An empty set still writes a count of 0, so a reload does not pick up an older,
                // larger count.
                editor.putInt(prefix, 0);
                return;
            }
            editor.putInt(prefix, byName.size());
            // Indexes follow the map's iteration order. SignalsBuilder reads them back as prefix.0
            // through prefix.(count - 1).
            final List<ConfigEntry> entries = new ArrayList<>(byName.values());
            // Entries past the new count from an earlier save stay in the preferences, but they
            // are not read because the reader stops at the count.
            for (int i = 0; i < entries.size(); i++) {
                entries.get(i).save(editor, prefix + "." + i);
            }
        }

        static class SignalsBuilder {
            @Nullable
            private List<ConfigEntry.ConfigEntryBuilder> entries;

            /**
             * Leaves entries null, which build() turns into an empty list.
             */
            SignalsBuilder() {
            }

            SignalsBuilder(@Nullable JSONArray json) {
                // A missing or empty array leaves entries null, so build() returns an empty list.
                // Elements that are not objects are skipped.
                if (json != null && json.length() > 0) {
                    entries = new ArrayList<>(json.length());
                    for (int i = 0; i < json.length(); ++i) {
                        final JSONObject object = json.optJSONObject(i);
                        if (object != null) {
                            entries.add(new ConfigEntry.ConfigEntryBuilder(object));
                        }
                    }
                }
            }

            SignalsBuilder(@NonNull SharedPreferences preferences, @NonNull String prefix) {
                // A missing count reads as 0 and gives an empty but non-null list.
                final int size = preferences.getInt(prefix, 0);
                this.entries = new ArrayList<>(size);
                for (int i = 0; i < size; ++i) {
                    entries.add(new ConfigEntry.ConfigEntryBuilder(preferences, prefix + "." + i));
                }
            }

            SignalsBuilder(@NonNull Collection<ConfigEntry> entries) {
                this.entries = new ArrayList<>(entries.size());
                for (ConfigEntry entry : entries) {
                    this.entries.add(entry.toBuilder());
                }
            }

            @NonNull
            List<ConfigEntry> build() {
                // Skips entries whose builder returns null, so the list can be shorter than the
                // builder count.
                if (entries == null) {
                    return Collections.emptyList();
                }
                final List<ConfigEntry> list = new ArrayList<>(entries.size());
                for (ConfigEntry.ConfigEntryBuilder entry : entries) {
                    final ConfigEntry configEntry = entry.build();
                    if (configEntry != null) {
                        list.add(configEntry);
                    }
                }
                return list;
            }
        }

        @NonNull
        JSONArray toJson() throws JSONException {
            return writeJson(new JSONArray());
        }

        @NonNull
        private JSONArray writeJson(@NonNull JSONArray json) throws JSONException {
            // Array order follows HashMap iteration, which is not insertion order.
            for (ConfigEntry entry : byName.values()) {
                json.put(entry.toJson());
            }
            return json;
        }
    }

    /**
     * If both key strings match, this key's id is kept. If they differ, the new key gets a fresh
     * id and the old key moves into encryptionKeys. If other has no key, this key stays. Endpoint,
     * interval, signals, state and ttl come from other, while the failure count and stored keys
     * come from this; VisitorUpdater.merge then clears the failure count of a successful update.
     */
    @NonNull
    Configuration mergeWith(@NonNull Configuration other) {
        final ConfigurationBuilder result = new ConfigurationBuilder(this);
        // When both sides have a key, the key strings decide whether the id carries over or the
        // old key moves into the stored set.
        if (this.encryptionKey != null && other.encryptionKey != null) {
            if (TextUtils.equals(this.encryptionKey.key, other.encryptionKey.key)) {
                result.setEncryptionKey(other.encryptionKey.toBuilder().setId(this.encryptionKey.id));
            } else {
                // withKey adds the old current key with its own id and expiry unless a stored key
                // already has that id.
                result.setEncryptionKey(other.encryptionKey.toBuilder().setId(UUID.randomUUID().toString()))
                        .setEncryptionKeys(new EncryptionKeys(this.encryptionKeys).withKey(this.encryptionKey).toBuilder());
            }
        } else if (this.encryptionKey == null && other.encryptionKey != null) {
            // The first key received gets a fresh id rather than any id carried by other.
            result.setEncryptionKey(other.encryptionKey.toBuilder().setId(UUID.randomUUID().toString()));
        }
        // Key builders taken from other keep other's key expiry, so the merged key expires when
        // other's did, while setExpired(null) gives the configuration a new expiry of now plus
        // other.ttl.
        result.setEndpointUrl(other.endpointUrl)
                .setSendInterval(Long.valueOf(other.sendInterval))
                .setSignals(new Signals(this.signals).merge(other.signals).toBuilder())
                .setCollectionState(other.collectionState)
                .setTtl(other.ttl)
                .setExpired(null);
        return result.build();
    }
}
