package testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import core.base.tool.util.ActivityUtils;

/**
 * Drives screens the way the app hands them on: waits (idling the main looper) for what the app
 * does on other threads, and opens the activity the app last started.
 */
public final class Screens {

    /** Marks activities left over from earlier tests finished, so the app starts nothing from them. */
    public static void reset() {
        ActivityUtils.finishAll();
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Waits for the app to start an activity and returns its Intent. */
    public static Intent started() throws InterruptedException {
        final Intent[] intent = new Intent[1];
        waitFor("an activity start", () -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Opens the activity the app started, which must be of the given class. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
