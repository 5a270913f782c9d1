/*
 * Drives the login screen through a rejected code. The test enters one phone number and requests a
 * code, waits until the backend has recorded one, then types a code that differs in its last digit
 * and taps login. It expects the error toast "验证码错误", a screen that is not finishing and no new
 * activity started.
 */
package com.renberia.app.module.user.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.renberia.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.account.AccountManager;
import backend.BackendServer;
import testutil.Backend;
import testutil.Screens;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The server handle is kept so the test can read the code the backend issued, which the
        // screen itself never shows.
        server = Backend.start();
        Screens.reset();
    }

    @Test
    public void aLoginErrorShowsItsToastAndStays() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.inputPhoneView)).setText("13700137000");
        login.findViewById(R.id.sendCodeView).performClick();
        Screens.waitFor("the code", () -> server.lastCode("13700137000") != null);
        String code = server.lastCode("13700137000");
        // Keeps the first five characters and raises the sixth digit by one modulo 10: "482917"
        // becomes "482918" and "482919" becomes "482910". For a six-digit numeric code the result
        // is never equal to the code.
        String wrong = code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
        ((EditText) login.findViewById(R.id.inputCodeView)).setText(wrong);
        login.findViewById(R.id.loginView).performClick();
        Screens.waitFor("the error", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(AccountManager.getInstance().isGuestState());
        // A null here means the failed login started no screen, so the user is left on the login
        // form.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
