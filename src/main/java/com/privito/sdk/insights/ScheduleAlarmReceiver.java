/*
 * Turns the alarm's collect broadcast, and several system events, into a start of
 * ScheduleAlarmService with its execute action. createIntent builds the explicit intent that
 * AlarmScheduler wraps, so its own alarms always pass isScheduleAction.
 */
package com.privito.sdk.insights;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ScheduleAlarmReceiver extends BroadcastReceiver {
    @NonNull
    static Intent createIntent(@NonNull final Context context) {
        return new Intent(context, ScheduleAlarmReceiver.class)
                .setAction(ScheduleAlarmService.ACTION_COLLECT);
    }

    private static boolean isScheduleAction(final String action) {
        // Comparing from the constant side means a null action simply fails the test. Boot,
        // power-connected, date, time and time-zone broadcasts are accepted alongside the collect
        // action.
        return ScheduleAlarmService.ACTION_COLLECT.equals(action) ||
                Intent.ACTION_BOOT_COMPLETED.equals(action) ||
                Intent.ACTION_POWER_CONNECTED.equals(action) ||
                Intent.ACTION_DATE_CHANGED.equals(action) ||
                Intent.ACTION_TIME_CHANGED.equals(action) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(action);
    }

    @Override
    public void onReceive(@NonNull final Context context, @Nullable final Intent intent) {
        if (intent == null || !isScheduleAction(intent.getAction())) {
            return;
        }
        final Intent serviceIntent = ScheduleAlarmService.createExecuteIntent(context);
        context.startService(serviceIntent);
    }
}
