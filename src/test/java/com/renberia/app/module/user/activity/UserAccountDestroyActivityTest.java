/*
 * Ties the notice link on the account-deletion screen to the agreement screen. The expected text
 * is fetched through AccountManager first, then the test waits for the intent the tap starts. That
 * same intent builds the agreement screen, whose content must be the notice with two leading
 * newlines.
 */
package com.renberia.app.module.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.renberia.app.R;
import com.renberia.app.module.other.activity.AgreementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account.AccountManager;
import testutil.Backend;
import testutil.Backend.Result;

@RunWith(RobolectricTestRunner.class)
public class UserAccountDestroyActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void noticeOpensTheAgreementScreenWithItsText() throws Exception {
        Result<String> notice = new Result<String>();
        AccountManager.getInstance().fetchNotice("account_destroy", notice);
        // await blocks until the callback delivers, and value is the notice body the agreement
        // screen must later show.
        String text = notice.await().value;
        assertTrue(text.contains("注销"));

        UserAccountDestroyActivity activity = Robolectric.buildActivity(UserAccountDestroyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.destroy_notice).performClick();
        Intent started = null;
        // Polls for up to 10 seconds, idling the main looper every 5 ms, so a start that happens
        // only after queued work is still seen. On timeout started stays null and the next
        // assertion reports it.
        for (long end = System.currentTimeMillis() + 10000; started == null && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("nothing opened", started);
        assertEquals(AgreementActivity.class.getName(), started.getComponent().getClassName());

        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected content is exactly two newlines followed by the fetched notice, so any
        // other prefix or any trimming fails the test.
        assertEquals("\n\n" + text, ((TextView) agreement.findViewById(R.id.contentView)).getText().toString());
    }
}
