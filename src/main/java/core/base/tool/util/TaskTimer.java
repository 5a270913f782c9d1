/*
 * Runs each named countdown as one Runnable that reposts itself on the main-thread Handler until
 * the end time. It is kept in TASKS under its name, so cancel can find it and remove its pending
 * run.
 */
package core.base.tool.util;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Named countdowns on the main thread: each round lasts the given seconds and ticks every second;
 * onFinish comes after the last round. Scheduling a name again replaces its countdown.
 */
public class TaskTimer {

    public interface Callback {
        void onFinish();

        void onTick(String name, Long startTime, Integer duration, Integer count, Long remaining);
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> TASKS = new HashMap<>();

    public static void schedule(final String name, final long startTime, final int duration, final int count, final Callback callback) {
        cancel(name);
        // The end is counted from startTime, not from now, over every round: startTime t, duration
        // 30 and count 2 give t + 60000 ms. A count below 1 counts as one round, and the 1000L
        // keeps the product in long.
        final long end = startTime + duration * 1000L * Math.max(count, 1);
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                long remaining = end - System.currentTimeMillis();
                if (remaining <= 0) {
                    TASKS.remove(name);
                    callback.onFinish();
                    return;
                }
                callback.onTick(name, startTime, duration, count, remaining);
                // Waits at most a second but never past the end: with 400 ms left, the next run
                // comes after 400 ms and finishes on time.
                HANDLER.postDelayed(this, Math.min(1000L, remaining));
            }
        };
        // The same Runnable is stored and later reposts itself, so removeCallbacks in cancel finds
        // whichever run is pending.
        TASKS.put(name, tick);
        // The first run is immediate, so a countdown whose end has already passed finishes without
        // a tick.
        HANDLER.post(tick);
    }

    public static void cancel(String name) {
        Runnable task = TASKS.remove(name);
        if (task != null) {
            HANDLER.removeCallbacks(task);
        }
    }
}
