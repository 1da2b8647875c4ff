/*
 * Polls a condition between short runs of the Robolectric main looper and gives up after a
 * wall-clock deadline, returning false in that case.
 */
package com.welsavel.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the main looper, as Android would, until a condition holds or a time limit passes. */
public final class Idle {

    private Idle() {
    }

    public static boolean until(Callable<Boolean> condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    return false;
                }
                // Each pass runs main-looper work due within the next 50 ms, then sleeps 20 ms of
                // real time so background threads can post their results.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            return true;
        } catch (Exception e) {
            // Exceptions from the condition, and an interrupted sleep, are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
