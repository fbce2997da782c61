/*
 * Polls a condition for up to 15 s of wall time, idling the main looper before each check and
 * sleeping 20 ms between checks, so work posted from other threads gets run.
 */
package com.telvovan.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Lets the main looper run until a condition holds: network replies arrive on other threads. */
public final class Await {

    private Await() {
    }

    public static void until(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception thrown by the condition fails at once, wrapped with the label.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }
}
