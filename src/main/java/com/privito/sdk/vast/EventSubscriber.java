package com.privito.sdk.vast;

import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

/**
 * Receives the EventManager events of the actions it subscribed to.
 */
public interface EventSubscriber {

    @MainThread
    void onEvent(@NonNull Intent event);
}
