/*
 * Robolectric tests drive the insights collector against a local endpoint, whose URL reaches the
 * code through the privito.insightsEndpoint system property. They check run scheduling, per-key
 * signal files on disk, upload, failure back-off and configuration expiry and merging. The
 * endpoint starts once for the class, and each test clears its recorded batches and resets its
 * upload status to 200. Tests that depend on time instrument the insights package, so idling the
 * main looper advances the clock those classes read. The run helper starts one insights run and
 * blocks until its completion callback fires, so successive runs do not overlap.
 */
package com.privito.sdk.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.privito.sdk.Privito;
import com.privito.stubs.AdServer;
import com.privito.stubs.InsightsEndpoint;
import com.telvovan.ui.Await;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InsightsTest {
    /** Instrumented, the insights classes read Robolectric's clock as System.currentTimeMillis(), so idling lets their time pass. */
    private static final String CLOCK = "com.privito.sdk.insights";
    /**
     * Shared by every test in the class, so the batches it received stay recorded until setUp
     * clears them.
     */
    private static InsightsEndpoint endpoint;
    private Application app;

    @BeforeClass
    public static void startEndpoint() throws Exception {
        // Port 0 lets the server take any free port, and the endpoint registers its handlers on
        // that server.
        endpoint = InsightsEndpoint.register(AdServer.start(0));
        // Set once before any test, so every insights run in this class posts to the local
        // endpoint.
        System.setProperty("privito.insightsEndpoint", endpoint.url());
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing here keeps the batch-count assertions independent of the order the tests run
        // in.
        endpoint.batches().clear();
        // Success is the default; the back-off test switches to 500 and then 422.
        endpoint.uploadStatus = 200;
    }

    @Test
    @Config(instrumentedPackages = CLOCK)
    public void appStartSendsEncryptedSignalsOnceTheKeyIsDue() throws Exception {
        // The first run on app start stores the visitor and the key and writes signals to a file
        // named by the key id. It schedules the next run one send interval ahead, and nothing is
        // uploaded yet.
        Privito.onApplicationCreated(app);
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Await.until("the next run's alarm", () -> alarms.peekNextScheduledAlarm() != null);
        final ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The 10-second tolerance absorbs the time that passes between scheduling the alarm and
        // reading the clock here.
        assertEquals(endpoint.sendInterval, alarm.triggerAtTime - ShadowSystem.currentTimeMillis(), 10_000);

        assertNotNull(VisitorStore.loadVisitor(app));
        final EncryptionKey key = ConfigurationStore.load(app).encryptionKey;
        assertEquals(endpoint.currentKey(), key.key);
        // Signals are kept in a private directory with one file per key, named by the key's id
        // rather than its value.
        final File file = new File(app.getDir("com_privito_insights", Context.MODE_PRIVATE), key.id);
        final String written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The file must hold signals, but not the diskSpace signal that appears only in the
        // uploaded batch checked below.
        assertFalse(written.trim().isEmpty());
        assertFalse(written.contains("diskSpace"));
        assertTrue(endpoint.batches().isEmpty());

        // Idling exactly one send interval makes the key due, so the next run uploads its file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(endpoint.sendInterval));
        // Robolectric hands an explicit broadcast only to receivers whose filter matches: deliver it.
        new ScheduleAlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        // The receiver only asks for ScheduleAlarmService to start, so the test builds and starts
        // that service itself from the recorded intent.
        final Intent start = shadowOf(app).getNextStartedService();
        final ScheduleAlarmService service = Robolectric.buildService(ScheduleAlarmService.class, start)
                .create().startCommand(0, 1).get();
        // The service stops itself when its run ends, and only then is the upload result checked.
        Await.until("the run to end", () -> shadowOf(service).isStoppedBySelf());

        assertEquals(1, endpoint.batches().size());
        final String batch = endpoint.batches().get(0);
        assertTrue(batch, batch.contains("\"key\":\"diskSpace\"") && batch.contains("\"key\":\"device\""));
        // A successful upload removes the key's signal file.
        assertFalse(file.exists());
    }

    @Test
    @Config(instrumentedPackages = CLOCK)
    public void failuresBackOffDoublingAndA422Discards() throws Exception {
        // Every upload in the loop fails with 500, until the status becomes 422 further down.
        endpoint.uploadStatus = 500;
        // This first run only collects, because no key is due yet.
        run();
        final String id = ConfigurationStore.load(app).encryptionKey.id;
        final long interval = endpoint.sendInterval;
        // Each failure doubles the wait: after failure n the remaining time is interval << (n -
        // 1), so one interval after the first failure and two after the second.
        for (int failures = 1; failures <= 2; failures++) {
            // Idling exactly the current wait makes the failed key due again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(interval << (failures - 1)));
            run();
            // After a failure the key sits in encryptionKeys with its failure count, keeping its
            // original id.
            final EncryptionKey kept = ConfigurationStore.load(app).encryptionKeys.iterator().next();
            assertEquals(id, kept.id);
            assertEquals(failures, kept.numFailures);
            assertEquals(interval << (failures - 1), kept.getRemainingTime());
        }
        // A 422 reply discards the key and its data instead of scheduling another retry.
        endpoint.uploadStatus = 422;
        // interval * 2 is the wait left after the second failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(interval * 2));
        run();
        assertTrue(ConfigurationStore.load(app).encryptionKeys.isEmpty());
        // No batch was recorded, since none of the uploads got a 200.
        assertTrue(endpoint.batches().isEmpty());

        // Each merge with null doubles the time to expiry: a ttl of 1000 gives 1000 after the
        // first merge and 2000 after the second.
        final Configuration config = parse("{\"encryptionKey\":\"k\",\"ttl\":1000}");
        final Configuration once = VisitorUpdater.merge(config, null);
        assertEquals(1000, once.getTimeToExpiry());
        assertEquals(2000, VisitorUpdater.merge(once, null).getTimeToExpiry());
    }

    @Test
    @Config(instrumentedPackages = CLOCK)
    public void aSuccessfulUpdateAfterAFailureResumesCollection() {
        // Replacing "visitor" in the URL sends the configuration request to an unknown path, so
        // this run's update fails. The finally block restores the URL even if the run throws.
        System.setProperty("privito.insightsEndpoint", endpoint.url().replace("visitor", "missing"));
        try {
            run();
        } finally {
            System.setProperty("privito.insightsEndpoint", endpoint.url());
        }
        // The stored configuration records that one update failed.
        assertEquals(1, ConfigurationStore.load(app).numFailures);
        // A day of idling passes the retry wait, so the next run updates successfully.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        run();
        // One send interval after that successful update, the collected data is uploaded as a
        // single batch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(endpoint.sendInterval));
        run();
        assertEquals(1, endpoint.batches().size());
    }

    @Test
    @Config(instrumentedPackages = CLOCK)
    public void expiry() throws Exception {
        // Without an encryptionKey, a configuration counts as expired at once, despite its ttl and
        // enabled state.
        assertTrue(parse("{\"ttl\":5000,\"collectionState\":\"ENABLED\"}").isExpired());
        // Lowercase "enabled" is still accepted as the active collection state.
        final Configuration config = parse(
                "{\"encryptionKey\":\"k\",\"sendInterval\":1000,\"ttl\":5000,\"collectionState\":\"enabled\"}");
        assertTrue(config.isActive());
        assertTrue(config.hasValidEncryptionKey());
        // After the 1000 ms send interval the key is no longer valid, but the configuration stays
        // active.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(config.hasValidEncryptionKey());
        assertTrue(config.isActive());
        // Another 4000 ms brings the total to the 5000 ms ttl, which ends the active state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertFalse(config.isActive());
    }

    @Test
    public void keyRotation() throws Exception {
        final Configuration first = parse("{\"encryptionKey\":\"k1\"}");
        // Merging in the same key value keeps the current key's id and retires nothing.
        final Configuration same = first.mergeWith(parse("{\"encryptionKey\":\"k1\"}"));
        assertEquals(first.encryptionKey.id, same.encryptionKey.id);
        assertTrue(same.encryptionKeys.isEmpty());

        // Each new key value retires the current one: k1 and then k2 move into encryptionKeys, and
        // k3 becomes current.
        final Configuration rotated = same.mergeWith(parse("{\"encryptionKey\":\"k2\"}"))
                .mergeWith(parse("{\"encryptionKey\":\"k3\"}"));
        assertEquals("k3", rotated.encryptionKey.key);
        assertNotEquals(first.encryptionKey.id, rotated.encryptionKey.id);
        ConfigurationStore.save(app, rotated);
        final Configuration loaded = ConfigurationStore.load(app);
        // Both retired keys survive a save and load, and k1 keeps its first id, so a file named by
        // that id can still be found.
        assertEquals(2, loaded.encryptionKeys.size());
        boolean hasFirst = false;
        for (EncryptionKey key : loaded.encryptionKeys) {
            hasFirst |= key.id.equals(first.encryptionKey.id) && key.key.equals("k1");
        }
        assertTrue(hasFirst);
    }

    @Test
    public void aSavedConfigurationReloadsAsSaved() throws Exception {
        // The first saved configuration carries one signal.
        ConfigurationStore.save(app, new Configuration.ConfigurationBuilder(
                new JSONObject("{\"encryptionKey\":\"k\",\"signals\":[{\"key\":\"device\"}]}")).build());
        // A reply without signals drops them; expiries saved an hour ago (say before a reboot) have passed.
        final Configuration update = new Configuration.ConfigurationBuilder(new JSONObject("{\"encryptionKey\":\"k\"}")).build();
        // Expiry is stored as an absolute time, so a time an hour in the past loads as already
        // expired.
        final long hourAgo = System.currentTimeMillis() - 3_600_000;
        ConfigurationStore.save(app, update.toBuilder().setExpired(hourAgo)
                .setEncryptionKey(update.encryptionKey.toBuilder().setExpired(hourAgo)).build());
        final Configuration loaded = ConfigurationStore.load(app);
        assertTrue(loaded.signals.isEmpty());
        assertTrue(loaded.isExpired());
        assertTrue(loaded.encryptionKey.isExpired());
        // Merging the expired loaded configuration with null gives it a fresh expiry.
        assertFalse(VisitorUpdater.merge(loaded, null).isExpired());
    }

    /**
     * Blocks until the completion callback fires, so each call covers one whole run.
     */
    private void run() {
        final AtomicBoolean done = new AtomicBoolean();
        Insights.getInstance().startWithCallback(app, () -> done.set(true));
        Await.until("an insights run", done::get);
    }

    /**
     * Each parsed configuration gets an empty signals array, so nothing is collected from these
     * configurations.
     */
    private static Configuration parse(String json) throws Exception {
        return new Configuration.ConfigurationBuilder(new JSONObject(json).put("signals", new JSONArray()))
                .build();
    }
}
