/*
 * Keeps ALIVE, the activities created since reset, filled through a lifecycle callback. started()
 * looks for a recorded start first on the application and then on each of those activities, and
 * open builds the started activity from that Intent. waitFor advances virtual time on each round,
 * so timers in the app behave as they would on a device.
 */
package testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import core.base.tool.util.ActivityUtils;

/**
 * Drives screens the way the app hands them on: waits (idling the main looper) for what the app
 * does on other threads, and opens the activity the app last started.
 */
public final class Screens {

    /**
     * Activities in creation order; nextStarted looks at their recorded starts in this order.
     */
    private static final List<Activity> ALIVE = new ArrayList<>();

    /**
     * Marks activities left over from earlier tests finished, so the app starts nothing from them,
     * and follows this test's activities, whose starts started() looks at.
     */
    public static void reset() {
        ActivityUtils.finishAll();
        ALIVE.clear();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter());
    }

    private static class ActivityLifecycleCallbacksAdapter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ALIVE.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Checks the application first, then each activity in ALIVE, returning the first pending start
     * or null. getNextStartedActivity removes what it returns, so each start is handed out once.
     */
    private static Intent nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = 0; intent == null && i < ALIVE.size(); i++) {
            intent = shadowOf(ALIVE.get(i)).getNextStartedActivity();
        }
        return intent;
    }

    /**
     * Tests the condition once before idling, so an already met condition returns with no clock
     * advance. Each round advances 10 ms of virtual time and sleeps 5 ms of real time; the failure
     * after 10 s names what was awaited.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        boolean met = condition.getAsBoolean();
        while (!met && System.currentTimeMillis() < end) {
            // the clock runs, so a splash ad's seconds pass as in the app
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
            met = condition.getAsBoolean();
        }
        assertTrue("timed out waiting for " + what, met);
    }

    /** Waits for the app to start an activity and returns its Intent. */
    public static Intent started() throws InterruptedException {
        final Intent[] intent = new Intent[1];
        // The supplier can only return a boolean, so it stores the Intent it found in the array
        // while testing it.
        waitFor("an activity start", () -> (intent[0] = nextStarted()) != null);
        return intent[0];
    }

    /** Opens the activity the app started, which must be of the given class. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Compares class names, so the failure message shows the component that was started when
        // it is a different activity.
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs what the activity posted to the main thread during setup before it is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
