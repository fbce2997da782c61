/*
 * Holds the settings for one collected signal: whether it is enabled and, optionally, how often it
 * is read. Entries are immutable, and changes go through ConfigEntryBuilder. A builder is made
 * from server JSON, from saved SharedPreferences or from an existing entry, and build() turns it
 * into an entry or null. save and the preferences constructor use the same four key suffixes, so a
 * restored entry keeps its due time.
 */
package com.privito.sdk.insights;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One signal the configuration asks for: its key, whether it is collected and how often. Server
 * form: {"key": "diskSpace", "state": "ENABLED", "interval": 3600000}.
 */
class ConfigEntry {
    @NonNull
    final String key;
    @NonNull
    final Configuration.CollectionState state;
    @Nullable
    final Interval interval;

    private ConfigEntry(@NonNull String key,
                        @NonNull Configuration.CollectionState state,
                        @Nullable Interval interval) {
        this.key = key;
        this.state = state;
        this.interval = interval;
    }

    boolean isEnabled() {
        return state == Configuration.CollectionState.ENABLED;
    }

    /**
     * Due when it has no interval or its interval has run out.
     */
    boolean isDue() {
        return interval == null || interval.isExpired();
    }

    @NonNull
    ConfigEntryBuilder toBuilder() {
        return new ConfigEntryBuilder(this);
    }

    void save(@NonNull SharedPreferences.Editor editor, @NonNull String prefix) {
        // Keys are the prefix plus .key, .state, .interval and .due.
        editor.putString(prefix + ".key", key);
        editor.putString(prefix + ".state", state.name());
        if (interval != null) {
            editor.putLong(prefix + ".interval", interval.period);
            editor.putLong(prefix + ".due", interval.due);
        } else {
            // Removed so that restoring an entry without an interval does not bring back an old
            // one.
            editor.remove(prefix + ".interval");
            editor.remove(prefix + ".due");
        }
    }

    @NonNull
    JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("key", key);
        json.put("state", state.name());
        if (interval != null) {
            // Only the period is sent; the due time stays local.
            json.put("interval", interval.period);
        }
        return json;
    }

    /**
     * A collection period and the System.currentTimeMillis() instant the next reading is due.
     */
    static class Interval {
        final long period;
        final long due;

        Interval(long period, long due) {
            this.period = period;
            this.due = due;
        }

        boolean isExpired() {
            // Inclusive, so a due time equal to now counts as expired.
            return due <= System.currentTimeMillis();
        }

        long getRemainingTime() {
            // Clamped at 0 once the due time has passed.
            return Math.max(0, due - System.currentTimeMillis());
        }

        /**
         * The same period, due one period from now.
         */
        @NonNull
        Interval next() {
            return new Interval(period, System.currentTimeMillis() + period);
        }
    }

    static class ConfigEntryBuilder {
        @Nullable private String key;
        @Nullable private Configuration.CollectionState state;
        @Nullable private Interval interval;

        /**
         * A new entry from the server is due at once.
         */
        ConfigEntryBuilder(@NonNull JSONObject json) {
            // A missing key gives null, and build then returns no entry.
            key = json.optString("key", null);
            state = Configuration.CollectionState.parse(json.optString("state", null));
            // A missing, zero or negative interval gives no Interval, so the entry is due at every
            // check.
            final long period = json.optLong("interval", -1);
            if (period > 0) {
                interval = new Interval(period, System.currentTimeMillis());
            }
        }

        ConfigEntryBuilder(@NonNull SharedPreferences preferences, @NonNull String prefix) {
            key = preferences.getString(prefix + ".key", null);
            state = Configuration.CollectionState.parse(preferences.getString(prefix + ".state", null));
            // The presence of .interval decides. A missing .due reads as 0, which is already
            // expired.
            if (preferences.contains(prefix + ".interval")) {
                interval = new Interval(preferences.getLong(prefix + ".interval", 0),
                        preferences.getLong(prefix + ".due", 0));
            }
        }

        private ConfigEntryBuilder(@NonNull ConfigEntry entry) {
            key = entry.key;
            state = entry.state;
            interval = entry.interval;
        }

        @NonNull
        ConfigEntryBuilder setState(@Nullable Configuration.CollectionState state) {
            this.state = state;
            return this;
        }

        @NonNull
        ConfigEntryBuilder setInterval(@Nullable Interval interval) {
            this.interval = interval;
            return this;
        }

        /**
         * Null without a key; a missing state means DISABLED.
         */
        @Nullable
        ConfigEntry build() {
            // An empty key is rejected as well as a null one.
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            return new ConfigEntry(key,
                    state == null ? Configuration.CollectionState.DISABLED : state,
                    interval);
        }
    }
}
