/*
 * Checks that MfrMessageActivity, started with a push payload in its "body" extra, starts
 * LaunchActivity with the same JSON string in its "Data" extra. Screens.reset() clears the shared
 * helper first, so Screens.started() reads this test's launch.
 */
package com.renberia.app.module.hostactivity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.renberia.app.module.LaunchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Screens;

@RunWith(RobolectricTestRunner.class)
public class MfrMessageActivityTest {

    @Before
    public void setUp() {
        Screens.reset();
    }

    @Test
    public void aPushClickStartsTheLaunchWithItsBody() throws Exception {
        Robolectric.buildActivity(MfrMessageActivity.class, new Intent().putExtra("body", "{\"story\":\"x\"}")).setup();
        Intent launch = Screens.started();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("{\"story\":\"x\"}", launch.getStringExtra("Data"));
    }
}
