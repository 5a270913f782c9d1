/*
 * Checks AppDetailActivity's title and version text. It then recreates the activity, as on a
 * configuration change, and verifies that the fragment manager holds exactly one AppDetailFragment
 * and still shows the version.
 */
package com.renberia.app.module.other.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.renberia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.ui.info.AppDetailFragment;

@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {

    @Test
    public void showsVersionUnderTitleAndKeepsOneFragmentOnRecreation() {
        ActivityController<AppDetailActivity> controller = Robolectric.buildActivity(AppDetailActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AppDetailActivity activity = controller.get();
        assertEquals("关于我们", ((TextView) activity.findViewById(R.id.titleBarTitle)).getText().toString());
        assertEquals("V 1.0.0", ((TextView) activity.findViewById(R.id.versionNameView)).getText().toString());

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Counts by type, so a fragment restored from saved state and a newly added one would both
        // be counted and the check would fail with 2.
        long pages = controller.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AppDetailFragment).count();
        assertEquals(1, pages);
        assertEquals("V 1.0.0", ((TextView) controller.get().findViewById(R.id.versionNameView)).getText().toString());
    }
}
