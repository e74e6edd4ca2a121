package com.fenvitor.player.library.utils;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Debug timing: start(key) notes the time, end(key) or stop(key) logs how long it took. Ending a
 * key that is not running does nothing.
 */
public class Profiler {
    private static final String TAG = Profiler.class.getSimpleName();

    private static final Profiler instance = new Profiler();

    private final Map<String, Long> started = new HashMap<>();

    public static Profiler getInstance() {
        return instance;
    }

    public synchronized void start(String key) {
        // elapsedRealtime does not jump when the wall clock is changed. Starting a running key
        // again restarts it.
        started.put(key, SystemClock.elapsedRealtime());
    }

    public synchronized void end(String key) {
        // Removed when read, so each start logs at most once.
        Long start = started.remove(key);
        if (start != null) {
            Log.d(TAG, key + " took " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    /**
     * Same as end.
     */
    public void stop(String key) {
        end(key);
    }
}
