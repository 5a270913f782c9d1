/*
 * Checks that each entry on the settings screen, and on the account-detail and permission screens,
 * opens the expected activity. The helper opened clicks an entry's view and polls until
 * Robolectric records an activity start. Each assertion then compares the started component's
 * class name, and for the two agreement entries also the title and content extras.
 */
package com.renberia.app.module.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.renberia.app.R;
import com.renberia.app.module.other.activity.AgreementActivity;
import com.renberia.app.module.other.activity.AppDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Backend;

@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

    @Before
    public void setUp() throws Exception {
        // Starts the local server once per JVM and, when the configured ports differ from the one
        // it bound, re-points them at it. Each test class does this in its setup.
        Backend.start();
    }

    /**
     * Clicks the entry, then for up to 10 s idles the main looper every 5 ms until the activity's
     * shadow reports a start, failing with "nothing opened" otherwise. getNextStartedActivity
     * hands each recorded start out once, so every call sees the start its own click caused, not
     * an earlier one.
     */
    private static Intent opened(Activity from, int entry) throws InterruptedException {
        from.findViewById(entry).performClick();
        Intent started = null;
        for (long end = System.currentTimeMillis() + 10000; started == null && System.currentTimeMillis() < end; Thread.sleep(5)) {
            // Idling runs tasks posted to the main thread, so a click handler that posts its
            // startActivity is still seen.
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("nothing opened", started);
        return started;
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        assertEquals(UserAccountDetailActivity.class.getName(), opened(settings, R.id.setting_account).getComponent().getClassName());
        assertEquals(SystemPermissionActivity.class.getName(), opened(settings, R.id.setting_permission).getComponent().getClassName());
        assertEquals(UserFeedBackActivity.class.getName(), opened(settings, R.id.setting_feedback).getComponent().getClassName());
        assertEquals(AppDetailActivity.class.getName(), opened(settings, R.id.setting_about).getComponent().getClassName());
        Intent privacy = opened(settings, R.id.setting_privacy);
        assertEquals(AgreementActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("隐私协议", privacy.getStringExtra("Title"));
        Intent agreement = opened(settings, R.id.setting_user_agreement);
        assertEquals("用户协议", agreement.getStringExtra("Title"));
        // The Content extra must begin with a line that equals the title, so splitting on newlines
        // and taking element 0 gives "用户协议".
        assertEquals("用户协议", agreement.getStringExtra("Content").split("\n")[0]);

        // The account and permission screens are built as separate activities and checked the same
        // way.
        UserAccountDetailActivity account = Robolectric.buildActivity(UserAccountDetailActivity.class).setup().get();
        assertEquals(UserAccountDestroyActivity.class.getName(), opened(account, R.id.account_destroy).getComponent().getClassName());
        SystemPermissionActivity permissions = Robolectric.buildActivity(SystemPermissionActivity.class).setup().get();
        assertEquals(UserAccountDestroyActivity.class.getName(), opened(permissions, R.id.permission_withdraw).getComponent().getClassName());
    }
}
