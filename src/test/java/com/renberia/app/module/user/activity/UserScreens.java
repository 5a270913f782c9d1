/*
 * Helpers the user-screen tests in this package call. login moves the shared AccountManager from
 * the default login to a phone account and returns that account. waitUntil polls the main looper
 * until a condition holds or 10 seconds pass. content reads a SettingView row's text by child
 * position.
 */
package com.renberia.app.module.user.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import app.account.AccountManager;
import app.api.UserInfo;
import backend.BackendServer;
import testutil.Backend;
import testutil.Backend.Result;

/**
 * What the user-screen tests share: a phone login against the backend stand-in, waiting on the
 * main looper for what a screen shows, and the content text of a SettingView row.
 */
final class UserScreens {

    /**
     * Starts the backend, enters the default login, requests a code for the phone, then logs in
     * with that code passed as the password. Each step's error is asserted null before the next
     * step runs.
     */
    static UserInfo login(String phone) throws Exception {
        BackendServer server = Backend.start();
        AccountManager manager = AccountManager.getInstance();
        Result<Void> guest = new Result<Void>();
        manager.loginAsDefault(guest);
        assertNull(guest.await().error);
        Result<Void> sent = new Result<Void>();
        manager.sendCode(phone, sent);
        assertNull(sent.await().error);
        Result<Void> login = new Result<Void>();
        manager.loginWithPassword(phone, server.lastCode(phone), login);
        assertNull(login.await().error);
        // The account that is current once the phone login has finished, which callers compare
        // against what the screens show.
        return manager.getCurrentAccount();
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Checks the condition before each idle and sleeps 5 ms between passes. The final check
        // decides the assertion, so a success on the last pass still counts.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("condition not met", condition.getAsBoolean());
    }

    /** SettingView's children are the title, the content image, the content text and the action icon. */
    static String content(View settingView) {
        // A view that is not a ViewGroup, or that has fewer than three children, throws here
        // instead of returning text.
        return ((TextView) ((ViewGroup) settingView).getChildAt(2)).getText().toString();
    }
}
