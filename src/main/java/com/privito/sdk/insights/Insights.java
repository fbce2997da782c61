/*
 * Each queued run calls runJob on a single lazily created worker thread, so runs never overlap and
 * later requests wait their turn. The public entry points differ only in what they queue:
 * trackApplication, onResume and startWithCallback queue a full run, while onPause queues only the
 * alarm step. The steps share state through ConfigurationStore rather than through fields. Each
 * one loads what the previous step saved, so the order inside runJob matters. configure swaps the
 * InsightsConfig snapshot that later runs copy when they are queued.
 */
package com.privito.sdk.insights;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.privito.sdk.device.DeviceInfo;
import com.privito.sdk.device.DeviceProfile;
import com.privito.sdk.device.DeviceSnapshot;
import com.privito.sdk.device.DiskSpace;
import com.privito.sdk.device.InputMethods;
import com.privito.sdk.device.LocationModeProvider;
import com.privito.sdk.device.ScreenLockDetector;
import com.privito.sdk.network.tls.HttpClient;
import com.privito.sdk.utils.PrivitoLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the insights job on one worker thread: keeps the visitor, fetches the configuration when it
 * has expired, writes the due signals encrypted into the current key's file, uploads the files of
 * expired keys and sets the alarm for the next run.
 */
public final class Insights {

    /**
     * configure passes a builder made from the current config and builds whatever builder this
     * returns.
     */
    public interface ConfigUpdater<T> {
        T apply(@NonNull T value);
    }

    /**
     * Called on the main thread after a run queued by startWithCallback ends, whether or not it
     * failed.
     */
    public interface Callback {
        void onComplete();
    }

    @NonNull
    private static final Insights INSTANCE = new Insights();

    /**
     * A single factory serves every run; collectSignals passes it to SignalFile.appendSignals for
     * each batch.
     */
    @NonNull
    private final EncryptorFactory encryptorFactory = new RsaEncryptorFactory();
    /**
     * Being volatile lets startWithCallback read the latest snapshot without taking the lock that
     * configure holds while writing.
     */
    @NonNull
    private volatile InsightsConfig config = new InsightsConfig.Builder().build();
    @Nullable
    private ExecutorService executor;

    private Insights() {
    }

    @NonNull
    public static Insights getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two concurrent updates cannot each read the same old config and lose one
     * another's change.
     */
    public synchronized void configure(@NonNull ConfigUpdater<InsightsConfig.Builder> updater) {
        config = updater.apply(config.toBuilder()).build();
    }

    public void trackApplication(@NonNull Application application) {
        startWithCallback(application, null);
    }

    public void onResume(@NonNull Activity activity) {
        startWithCallback(activity, null);
    }

    /**
     * Leaving the screen hands the next run to the alarm.
     */
    public void onPause(@NonNull Activity activity) {
        // The application context is taken here so the queued task does not keep the activity
        // alive.
        final Context context = activity.getApplicationContext();
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                scheduleNextRun(context);
            }
        });
    }

    /**
     * Queues one run; the callback, if any, is called on the main thread once it has ended.
     */
    public void startWithCallback(@NonNull Context context, @Nullable final Callback callback) {
        final Context appContext = context.getApplicationContext();
        // The config is copied when the run is queued, so a configure call made after this point
        // does not affect this run.
        final InsightsConfig config = this.config;
        final Handler handler = new Handler(Looper.getMainLooper());
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runJob(appContext, config);
                } catch (RuntimeException e) {
                    PrivitoLogger.error("Insights run failed", e);
                } finally {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onComplete();
                            }
                        });
                    }
                }
            }
        });
    }

    @NonNull
    private synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable runnable) {
                    return new Thread(runnable, config.name);
                }
            });
        }
        return executor;
    }

    @WorkerThread
    private void runJob(@NonNull Context context, @NonNull InsightsConfig config) {
        // Without a configured interval the client is built with its no-argument constructor.
        final HttpClient client = config.interval == null
                ? new HttpClient()
                : new HttpClient(config.interval);
        final SignalFileStore store = new SignalFileStore(context, config.file);
        // Order matters: the configuration is refreshed before signals are collected, and
        // scheduling comes last so getNextDelay sees the intervals and keys that collectSignals
        // saved.
        new VisitorCreator(context).run();
        new VisitorUpdater(context, config.getUrl(), client).run();
        collectSignals(context, store);
        new SignalUploader(context, client, store).run();
        scheduleNextRun(context);
    }

    /**
     * An expired current key moves into the stored keys, where the uploader sends its file, and
     * the key string goes on under a new id. Then the due signals are appended to the current
     * key's file.
     */
    @WorkerThread
    private void collectSignals(@NonNull Context context, @NonNull SignalFileStore store) {
        Configuration configuration = ConfigurationStore.load(context);
        final EncryptionKey currentKey = configuration.encryptionKey;
        // Clearing the expiry lets Configuration.build give the key a fresh expiry derived from
        // sendInterval.
        if (currentKey != null && currentKey.isExpired()) {
            configuration = configuration.toBuilder()
                    .setEncryptionKeys(new Configuration.EncryptionKeys(configuration.encryptionKeys)
                            .withKey(currentKey)
                            .toBuilder())
                    .setEncryptionKey(currentKey.toBuilder().setId(null).setExpired(null))
                    .build();
        }
        // Both checks together need zero failures, an unexpired ENABLED configuration and a
        // current key that has not expired.
        if (configuration.isActive() && configuration.hasValidEncryptionKey()) {
            final List<Signal> signals = new ArrayList<>();
            final List<ConfigEntry> entries = new ArrayList<>();
            for (ConfigEntry entry : configuration.signals) {
                // Disabled or not-yet-due entries are kept unchanged so they remain in the saved
                // list.
                if (!entry.isEnabled() || !entry.isDue()) {
                    entries.add(entry);
                    continue;
                }
                final Signal signal = readSignal(context, entry.key);
                if (signal != null) {
                    signals.add(signal);
                }
                // The interval advances even when readSignal returned null, so a failing source
                // waits a full interval instead of being retried on every run.
                entries.add(entry.interval == null
                        ? entry
                        : entry.toBuilder().setInterval(entry.interval.next()).build());
            }
            // If no file can be opened, the collected signals are discarded, but the advanced
            // intervals are still saved below.
            final SignalFile signalFile = store.open(configuration.encryptionKey);
            if (signalFile != null) {
                signalFile.appendSignals(signals, encryptorFactory);
                signalFile.close();
            }
            configuration = configuration.toBuilder().setSignalList(entries).build();
        }
        // Saved in every case, so a key rotated above persists even when collection is inactive.
        ConfigurationStore.save(context, configuration);
    }

    @WorkerThread
    private static void scheduleNextRun(@NonNull Context context) {
        final AlarmScheduler scheduler = AlarmScheduler.create(context);
        // When no scheduler is available, no alarm is set and the next run waits for another entry
        // point.
        if (scheduler != null) {
            // The delay is turned into an absolute wall-clock time; for example, a delay of 5000
            // at time 1000 schedules 6000.
            scheduler.schedule(System.currentTimeMillis()
                    + ConfigurationStore.load(context).getNextDelay());
        }
    }

    /**
     * Reads the device source a config entry names; null for an unknown name or a failed read.
     */
    @Nullable
    private static Signal readSignal(@NonNull Context context, @NonNull String key) {
        try {
            final Object value;
            // Keys are matched exactly; a name the server sends that is not listed here yields no
            // signal.
            switch (key) {
                case "diskSpace":
                    value = DiskSpace.availableBytes(context, context.getFilesDir().getPath());
                    break;
                case "inputMethods":
                    value = readInputMethods(context);
                    break;
                case "locationMode":
                    value = LocationModeProvider.getLocationMode(context);
                    break;
                case "screenLock":
                    value = ScreenLockDetector.isDeviceSecure(context);
                    break;
                case "device":
                    value = readDevice(context);
                    break;
                default:
                    return null;
            }
            // The timestamp records when the value was read, not when it is later encrypted or
            // uploaded.
            return new Signal(key, value, System.currentTimeMillis());
        } catch (JSONException | RuntimeException e) {
            PrivitoLogger.error("Signal " + key + " not read", e);
            return null;
        }
    }

    @NonNull
    private static JSONArray readInputMethods(@NonNull Context context) throws JSONException {
        final JSONArray methods = new JSONArray();
        final InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing input method service gives an empty array rather than a failure.
        if (imm == null) {
            return methods;
        }
        // Each enabled input method becomes an object holding its id and its enabled subtypes.
        for (InputMethodInfo imi : imm.getEnabledInputMethodList()) {
            methods.put(new JSONObject()
                    .put("id", imi.getId())
                    .put("subtypes", new JSONArray(InputMethods.listEnabledSubtypes(imi, imm))));
        }
        return methods;
    }

    @NonNull
    private static JSONObject readDevice(@NonNull Context context) throws JSONException {
        final Point screen = DeviceInfo.getScreenSize(context);
        final DeviceSnapshot snapshot = DeviceInfo.collectDeviceSnapshot(context);
        // The screen size comes from DeviceInfo, while the connection type and orientation come
        // from a snapshot taken in the same call and are stored by enum name.
        return new JSONObject()
                .put("osVersion", DeviceProfile.osVersion)
                .put("manufacturer", DeviceProfile.manufacturer)
                .put("model", DeviceProfile.model)
                .put("screenWidth", screen.x)
                .put("screenHeight", screen.y)
                .put("connectionType", snapshot.getConnectionType().name())
                .put("orientation", snapshot.getOrientation().name());
    }
}
