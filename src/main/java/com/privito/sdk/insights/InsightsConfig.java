package com.privito.sdk.insights;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.Privito;

import java.io.File;

/**
 * What the app may set for Insights: the worker thread's name, the insights endpoint, the
 * connection timeout in milliseconds (interval) and the directory of the signal files (file).
 * Unset values fall back to the defaults.
 */
public final class InsightsConfig {
    @NonNull
    final String name;
    @Nullable
    private final String url;
    @Nullable
    final Integer interval;
    @Nullable
    final File file;

    private InsightsConfig(@NonNull String name,
                           @Nullable String url,
                           @Nullable Integer interval,
                           @Nullable File file) {
        this.name = name;
        this.url = url;
        this.interval = interval;
        this.file = file;
    }

    /**
     * The endpoint set by the app, else the Java system property privito.insightsEndpoint (read
     * here, so a run can point it at another host), else the SDK's default.
     */
    @NonNull
    String getUrl() {
        return url != null
                ? url
                : System.getProperty("privito.insightsEndpoint", "https://insights.adserver.example/v1/visitor");
    }

    @NonNull
    Builder toBuilder() {
        return new Builder()
                .setName(name)
                .setUrl(url)
                .setInterval(interval)
                .setFile(file);
    }

    public static final class Builder {
        @Nullable private String name;
        @Nullable private String url;
        @Nullable private Integer interval;
        @Nullable private File file;

        @NonNull
        public Builder setName(@Nullable String name) {
            this.name = name;
            return this;
        }

        @NonNull
        public Builder setUrl(@Nullable String url) {
            this.url = url;
            return this;
        }

        @NonNull
        public Builder setInterval(@Nullable Integer interval) {
            this.interval = interval;
            return this;
        }

        @NonNull
        public Builder setFile(@Nullable File file) {
            this.file = file;
            return this;
        }

        @NonNull
        public InsightsConfig build() {
            return new InsightsConfig(
                    name == null ? Privito.THREAD_PREFIX + "-Insights" : name,
                    url,
                    interval,
                    file);
        }
    }
}
