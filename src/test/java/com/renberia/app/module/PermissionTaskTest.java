/*
 * Drives PermissionTask under Robolectric. The task blocks in await() on a worker thread while the
 * test plays the user on the test thread. run() waits for the permission screen that Screens
 * reports, grants every requested permission except one, and sets whether a rationale would be
 * shown for the refused one. It then feeds the answers to onRequestPermissionsResult. The three
 * tests map these choices to the results 1, -1 and 0.
 */
package com.renberia.app.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.dravavio.tool.utils.UtilsTransActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

import testutil.Screens;

/**
 * PermissionTask asks for the three groups through PermissionCallback; await() ends with 1 when
 * all are granted, -1 when one is denied, 0 when one is refused for good.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTaskTest {

    private Application app;

    @Before
    public void setUp() {
        // Resets the shared Screens helper first, because run() reads the started screen back from
        // it.
        Screens.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the task off the main thread. When it asks, the user allows everything but refused,
     * which is refused with (askAgain) or without a chance to be asked again.
     */
    private int run(String refused, boolean askAgain) throws InterruptedException {
        // The worker thread writes the result here and the test thread reads it; null means
        // await() has not returned yet, which is the condition waitFor polls on.
        final AtomicReference<Integer> result = new AtomicReference<>();
        new Thread(() -> {
            try {
                // await() blocks, so it must run off the thread that later answers the request, or
                // the answer could never arrive.
                result.set(new PermissionTask(null).await());
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }).start();
        // A null refusal means no request screen is expected, as in allGroupsGranted where every
        // permission is already held.
        if (refused != null) {
            UtilsTransActivity asking = Screens.open(UtilsTransActivity.class, Screens.started());
            ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
            int[] answers = new int[request.requestedPermissions.length];
            for (int i = 0; i < answers.length; i++) {
                boolean refuse = request.requestedPermissions[i].equals(refused);
                if (!refuse) {
                    // Granting in the shadow application too keeps later permission checks in line
                    // with the answers passed below.
                    shadowOf(app).grantPermissions(request.requestedPermissions[i]);
                }
                // The values are the platform's PERMISSION_DENIED (-1) and PERMISSION_GRANTED (0)
                // codes.
                answers[i] = refuse ? -1 : 0;
            }
            // With askAgain true the refusal is a plain denial (result -1); with false it reads as
            // refused for good (result 0).
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(refused, askAgain);
            asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers);
        }
        Screens.waitFor("the task's result", () -> result.get() != null);
        return result.get();
    }

    @Test
    public void allGroupsGranted() throws Exception {
        // All four permissions are held before the task starts, so it needs no screen and run() is
        // called with null.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(1, run(null, false));
    }

    @Test
    public void oneGroupDenied() throws Exception {
        assertEquals(-1, run(Manifest.permission.RECORD_AUDIO, true));
    }

    @Test
    public void oneGroupNeverAsk() throws Exception {
        assertEquals(0, run(Manifest.permission.ACCESS_FINE_LOCATION, false));
    }
}
