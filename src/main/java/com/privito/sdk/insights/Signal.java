/*
 * Holds one reading with the time it was taken, keyed by the config entry that asked for it, and
 * turns it into a JSON object.
 */
package com.privito.sdk.insights;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reading of a device source, named by the config entry that asked for it.
 */
class Signal {
    @NonNull
    final String key;
    @Nullable
    final Object value;
    final long timestamp;

    Signal(@NonNull String key, @Nullable Object value, long timestamp) {
        this.key = key;
        this.value = value;
        this.timestamp = timestamp;
    }

    @NonNull
    JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("key", key);
        // A null value is written as JSONObject.NULL, so the "value" key is kept; org.json's put
        // with a plain null would remove the key.
        json.put("value", value == null ? JSONObject.NULL : value);
        json.put("timestamp", timestamp);
        return json;
    }
}
