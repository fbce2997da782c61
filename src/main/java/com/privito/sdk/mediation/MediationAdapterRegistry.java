package com.privito.sdk.mediation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registered client-side networks, found by each name their config lists.
 */
public final class MediationAdapterRegistry {

    @NonNull
    private static final Map<String, MediationConfig> CONFIGS = new ConcurrentHashMap<>();

    private MediationAdapterRegistry() {
    }

    /**
     * A later config takes over the names it shares with an earlier one.
     */
    public static void add(@NonNull MediationConfig config) {
        for (String name : config.names()) {
            CONFIGS.put(name, config);
        }
    }

    /**
     * The names of the networks that can serve ads on this device, sent to the server.
     */
    @NonNull
    @WorkerThread
    public static Set<String> getAvailableAdapters(@NonNull Context context) {
        final Set<String> names = new LinkedHashSet<>();
        for (Map.Entry<String, MediationConfig> entry : CONFIGS.entrySet()) {
            if (entry.getValue().available(context)) {
                names.add(entry.getKey());
            }
        }
        return names;
    }

    @NonNull
    public static MediationConfig getMediationConfig(@NonNull String name) throws InvalidConfigurationException {
        final MediationConfig config = CONFIGS.get(name);
        if (config == null) {
            throw new InvalidConfigurationException("No mediation adapter registered for [" + name + "]");
        }
        return config;
    }
}
