package com.privito.sdk.mediation;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How long an ad took to load: on the client (from the network's start to its result) and from
 * the CDN (its resources), in milliseconds; null where not measured.
 */
public final class Latency implements Parcelable {

    @Nullable
    public final Long clientMillis;
    @Nullable
    public final Long cdnMillis;

    private Latency(@Nullable Long clientMillis, @Nullable Long cdnMillis) {
        this.clientMillis = clientMillis;
        this.cdnMillis = cdnMillis;
    }

    /**
     * {"client": ms, "cdn": ms}, each key only when measured.
     */
    @NonNull
    public JSONObject asJson() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("client", clientMillis);
        json.put("cdn", cdnMillis);
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(clientMillis);
        dest.writeValue(cdnMillis);
    }

    public static final Creator<Latency> CREATOR = new Creator<Latency>() {
        @Override
        public Latency createFromParcel(Parcel source) {
            final ClassLoader loader = Long.class.getClassLoader();
            return new Latency((Long) source.readValue(loader), (Long) source.readValue(loader));
        }

        @Override
        public Latency[] newArray(int size) {
            return new Latency[size];
        }
    };

    @Override
    public String toString() {
        return "Latency{client=" + clientMillis + ", cdn=" + cdnMillis + '}';
    }

    /**
     * Measures on the uptime clock. A stop without a start measures nothing; a second stop keeps
     * the first result.
     */
    public static final class Builder {
        @Nullable
        private Long clientStart;
        @Nullable
        private Long clientMillis;
        @Nullable
        private Long cdnStart;
        @Nullable
        private Long cdnMillis;

        public synchronized void startClientMeasure() {
            clientStart = SystemClock.uptimeMillis();
            clientMillis = null;
        }

        public synchronized void stopClientMeasure() {
            if (clientStart != null && clientMillis == null) {
                clientMillis = SystemClock.uptimeMillis() - clientStart;
            }
        }

        public synchronized void startCdnMeasure() {
            cdnStart = SystemClock.uptimeMillis();
            cdnMillis = null;
        }

        public synchronized void stopCdnMeasure() {
            if (cdnStart != null && cdnMillis == null) {
                cdnMillis = SystemClock.uptimeMillis() - cdnStart;
            }
        }

        @NonNull
        public synchronized Latency build() {
            return new Latency(clientMillis, cdnMillis);
        }
    }
}
