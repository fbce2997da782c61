/*
 * Runs one Insights collection per execute intent and stops itself when Insights reports
 * completion through onComplete. Any start without the execute action is stopped at once.
 */
package com.privito.sdk.insights;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ScheduleAlarmService extends Service implements Insights.Callback {
    private static final String ACTION_EXECUTE = "com.privito.sdk.insights.ACTION_EXECUTE";
    static final String ACTION_COLLECT = "com.privito.sdk.COLLECT";

    int startId;

    @NonNull
    static Intent createExecuteIntent(@NonNull final Context context) {
        return new Intent(context, ScheduleAlarmService.class)
                .setAction(ACTION_EXECUTE);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && ACTION_EXECUTE.equals(intent.getAction())) {
            // Kept so onComplete can stop with it. A later execute start overwrites it, and
            // onComplete then stops with that newer id.
            this.startId = startId;
            Insights.getInstance().startWithCallback(this, this);
        } else {
            stopSelf(startId);
        }
        // Not sticky, so if the process is killed mid-run the service is not restarted with a null
        // intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onComplete() {
        stopSelf(startId);
    }

    @Override
    @Nullable
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
