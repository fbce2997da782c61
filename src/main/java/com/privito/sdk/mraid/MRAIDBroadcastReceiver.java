/*
 * Relays interstitial show, hide and click events through LocalBroadcastManager. The static
 * broadcast methods send an Intent carrying one of three action strings, and each receiver
 * instance maps that action back to a Listener callback. An instance is registered as soon as it
 * is built and stays registered until unregister is called, so the owner must call unregister to
 * stop callbacks.
 */
package com.privito.sdk.mraid;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

@SuppressLint("Registered")
public class MRAIDBroadcastReceiver extends BroadcastReceiver {
    @NonNull
    private static final String ACTION_INTERSTITIAL_SHOW = "com.privito.action.interstitial.show";
    @NonNull
    private static final String ACTION_INTERSTITIAL_HIDE = "com.privito.action.interstitial.hide";
    @NonNull
    private static final String ACTION_INTERSTITIAL_CLICK = "com.privito.action.interstitial.click";

    @Nullable
    private final Listener listener;
    /**
     * Held only so unregister can use it; unregister sets it to null, so a second call does
     * nothing.
     */
    @Nullable
    private Context context;

    static void broadcastShow(final @NonNull Context context) {
        broadcastAction(context, ACTION_INTERSTITIAL_SHOW);
    }

    static void broadcastHide(final @NonNull Context context) {
        broadcastAction(context, ACTION_INTERSTITIAL_HIDE);
    }

    static void broadcastClick(final @NonNull Context context) {
        broadcastAction(context, ACTION_INTERSTITIAL_CLICK);
    }

    private static void broadcastAction(final @NonNull Context context,
                                        final @NonNull String action) {
        // sendBroadcast only queues the Intent, so registered listeners are called later on the
        // main thread, not during this call.
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        manager.sendBroadcast(new Intent(action));
    }

    public MRAIDBroadcastReceiver(@NonNull final Context context, @Nullable final Listener listener) {
        this.context = context;
        this.listener = listener;

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_INTERSTITIAL_SHOW);
        intentFilter.addAction(ACTION_INTERSTITIAL_HIDE);
        intentFilter.addAction(ACTION_INTERSTITIAL_CLICK);
        // Registration happens in the constructor, so every instance starts receiving at once and
        // must be paired with a call to unregister.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(@NonNull final Context context, @NonNull final Intent intent) {
        // With no listener, every action is received and dropped.
        if (listener == null) {
            return;
        }

        // An action that matches none of the three constants is ignored.
        final String action = intent.getAction();
        if (ACTION_INTERSTITIAL_SHOW.equals(action)) {
            listener.mraidInterstitialShow();
        } else if (ACTION_INTERSTITIAL_HIDE.equals(action)) {
            listener.mraidInterstitialHide();
        } else if (ACTION_INTERSTITIAL_CLICK.equals(action)) {
            listener.mraidInterstitialClick();
        }
    }

    public void unregister() {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            context = null;
        }
    }

    /**
     * Interface definition for a callback to be invoked when Broadcast got an Action
     */
    public interface Listener {
        /**
         * Called when the interstitial is shown
         */
        void mraidInterstitialShow();

        /**
         * Called when the interstitial is hidden
         */
        void mraidInterstitialHide();

        /**
         * Called when the interstitial is clicked
         */
        void mraidInterstitialClick();
    }
}
