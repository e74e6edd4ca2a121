package com.fenvitor.player.library.managers;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the library the way the app does and waits, running the main looper, for the outcome.
 */
public final class Started {
    private static final long TIMEOUT_MS = 30000;

    private Started() {
    }

    /**
     * Initializes once per process and returns the outcome of the current attempt.
     */
    public static boolean library() throws InterruptedException {
        if (Initializer.getInstance() == null) {
            Initializer.initialize(RuntimeEnvironment.getApplication());
        }
        return outcome();
    }

    /**
     * The outcome the callback of Initializer.subscribe gets, on the main thread.
     */
    public static boolean outcome() throws InterruptedException {
        AtomicReference<Boolean> result = new AtomicReference<>();
        Thread main = Thread.currentThread();
        AtomicReference<Thread> deliveredOn = new AtomicReference<>();
        Subscription subscription = Initializer.getInstance().subscribe(ok -> {
            deliveredOn.set(Thread.currentThread());
            result.set(ok);
        });
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        subscription.unsubscribe();
        if (result.get() == null) {
            throw new AssertionError("no outcome within " + TIMEOUT_MS + " ms");
        }
        if (deliveredOn.get() != main) {
            throw new AssertionError("outcome delivered on " + deliveredOn.get());
        }
        return result.get();
    }
}
