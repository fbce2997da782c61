/*
 * Schedules a single wake-up alarm at a wall-clock time; the alarm broadcasts
 * ScheduleAlarmReceiver's collect intent. create looks up AlarmManager and picks a strategy once,
 * by API level. schedule then wraps the receiver intent in a PendingIntent and hands it to that
 * strategy. Exceptions from building the PendingIntent and from setting the alarm are swallowed,
 * so a failed step just leaves no alarm set.
 */
package com.privito.sdk.insights;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

class AlarmScheduler {
    @NonNull
    final Context context;

    @NonNull
    private final AlarmStrategy strategy;

    private AlarmScheduler(@NonNull final Context context, @NonNull final AlarmStrategy strategy) {
        this.context = context;
        this.strategy = strategy;
    }

    /**
     * Returns null when the system has no alarm service, so callers must check the result before
     * scheduling.
     */
    @Nullable
    static AlarmScheduler create(@NonNull final Context context) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return null;
        }
        return new AlarmScheduler(context, createStrategy(alarmManager));
    }

    @NonNull
    private static AlarmStrategy createStrategy(@NonNull final AlarmManager alarmManager) {
        // Checked newest first. Marshmallow and later get an exact alarm that also fires while the
        // device idles in Doze. KitKat and later get setExact, because plain set is inexact from
        // KitKat on. Older releases use set, which is exact there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new MarshmallowAlarmStrategy(alarmManager);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new KitKatAlarmStrategy(alarmManager);
        }
        return new LegacyAlarmStrategy(alarmManager);
    }

    @Nullable
    private static PendingIntent createAlarmIntent(@NonNull final Context context, final int flags) {
        final Intent collectIntent = ScheduleAlarmReceiver.createIntent(context);
        try {
            // Request code 0 and the same explicit intent make every call resolve to the same
            // PendingIntent. A new alarm therefore replaces the previous one rather than adding
            // another. FLAG_UPDATE_CURRENT keeps that match, and FLAG_ONE_SHOT lets the intent be
            // sent once.
            return PendingIntent.getBroadcast(context, 0, collectIntent, flags);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * triggerAtMillis is read on the RTC_WAKEUP clock, so it must be a
     * System.currentTimeMillis-style time; the device is woken when the alarm fires.
     */
    void schedule(final long triggerAtMillis) {
        final PendingIntent alarmIntent = createAlarmIntent(
                context,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
        );
        if (alarmIntent == null) {
            return;
        }
        try {
            strategy.setAlarm(triggerAtMillis, alarmIntent);
        } catch (Exception ignored) {
        }
    }

    interface AlarmStrategy {
        void setAlarm(final long triggerAtMillis, @NonNull final PendingIntent alarmIntent);
    }

    abstract static class BaseAlarmStrategy implements AlarmStrategy {
        @NonNull
        final AlarmManager alarmManager;

        BaseAlarmStrategy(@NonNull final AlarmManager alarmManager) {
            this.alarmManager = alarmManager;
        }
    }

    private static final class LegacyAlarmStrategy extends BaseAlarmStrategy {
        private LegacyAlarmStrategy(final AlarmManager alarmManager) {
            super(alarmManager);
        }

        @Override
        public void setAlarm(final long triggerAtMillis, @NonNull final PendingIntent alarmIntent) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, alarmIntent);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static final class KitKatAlarmStrategy extends BaseAlarmStrategy {
        private KitKatAlarmStrategy(@NonNull final AlarmManager alarmManager) {
            super(alarmManager);
        }

        @Override
        public void setAlarm(final long triggerAtMillis, @NonNull final PendingIntent alarmIntent) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, alarmIntent);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static final class MarshmallowAlarmStrategy extends BaseAlarmStrategy {
        private MarshmallowAlarmStrategy(@NonNull final AlarmManager alarmManager) {
            super(alarmManager);
        }

        @Override
        public void setAlarm(final long triggerAtMillis, @NonNull final PendingIntent alarmIntent) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, alarmIntent);
        }
    }
}
