/*
 * Runs the launch, consent and login screens against Backend, one scenario per test, and follows
 * each step by the intent the app starts, taken from Screens. setUp gives every test a fresh
 * Backend, an empty Screens record and the launch permissions already granted. The helpers build
 * the entrance, find the consent dialog after the main looper idles, and create a guest session
 * through two awaited calls. exitThrows swaps in a SecurityManager so that a System.exit call can
 * be caught and checked instead of stopping the test JVM.
 */
package com.renberia.app.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dravavio.tool.utils.UtilsTransActivity;
import com.renberia.app.R;
import com.renberia.app.module.story.activity.StoryDetailActivity;
import com.renberia.app.module.user.activity.LoginActivity;
import com.renberia.app.module.user.activity.LoginEntranceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.security.Permission;

import app.account.AccountManager;
import app.account.ApiService;
import app.api.AuthSession;
import app.config.AppConfig;
import app.login.ui.LoginAgreementDialog;
import backend.BackendServer;
import testutil.Backend;
import testutil.Screens;

/**
 * From the launcher icon to the first story, through the app's own screens against the server
 * stand-in. The user allows the permissions the launch asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

    /**
     * Kept from Backend.start so a test can read the login code it issued for a phone number.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Screens.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static LoginAgreementDialog consentDialog(LoginEntranceActivity entrance) {
        // Idles first so a pending dialog commit has run; the lookup returns null once no dialog
        // with LoginAgreementDialog.TAG is attached, which tests use to check that it closed.
        shadowOf(Looper.getMainLooper()).idle();
        return (LoginAgreementDialog) entrance.getSupportFragmentManager().findFragmentByTag(LoginAgreementDialog.TAG);
    }

    private static LoginEntranceActivity entrance() {
        // Built through setup and then idled, so the consent dialog, if one is shown, is already
        // attached.
        LoginEntranceActivity entrance = Robolectric.buildActivity(LoginEntranceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return entrance;
    }

    /** A guest session like one-tap login leaves behind. */
    private static void guestSession() throws Exception {
        // loginAsDefault and then refreshToken, each awaited and required to end without an error.
        Backend.Result<Void> guest = new Backend.Result<>();
        AccountManager.getInstance().loginAsDefault(guest);
        assertNull(guest.await().error);
        Backend.Result<Void> refresh = new Backend.Result<>();
        AccountManager.getInstance().refreshToken(refresh);
        assertNull(refresh.await().error);
    }

    @Test
    public void aFirstStartReachesTheLoginEntranceWithTheConsentDialog() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Screens.open builds the screen from the launch's started intent, and the launch itself
        // must be finishing.
        LoginEntranceActivity entrance = Screens.open(LoginEntranceActivity.class, Screens.started());
        assertTrue(launch.isFinishing());
        assertTrue(consentDialog(entrance).getDialog().isShowing());
    }

    @Test
    public void agreeingAndLoggingInWithOneTapEndsOnChooseSex() throws Exception {
        LoginEntranceActivity entrance = entrance();
        LoginAgreementDialog dialog = consentDialog(entrance);
        // button_fist is the agree button: afterwards the dialog is gone and both IsFirst and
        // IsAgreement hold "true".
        dialog.getDialog().findViewById(R.id.button_fist).performClick();
        assertNull(consentDialog(entrance));
        assertEquals("true", AppConfig.getInstance().getString("/App/IsFirst"));
        assertEquals("true", AppConfig.getInstance().getString("/App/IsAgreement"));

        ((CheckBox) entrance.findViewById(R.id.agreementView)).setChecked(true);
        entrance.findViewById(R.id.firstTypeLoginView).performClick();
        Screens.open(ChooseSexActivity.class, Screens.started());
        // A one-tap login leaves a guest state behind.
        assertTrue(AccountManager.getInstance().isGuestState());
    }

    @Test
    public void choosingWomanWithMuteSavesMuteAndOpensTheProfilesStory() throws Exception {
        guestSession();
        ChooseSexActivity choose = Robolectric.buildActivity(ChooseSexActivity.class).setup().get();
        ((View) choose.muteSwitch.getParent()).performClick();
        choose.womanButton.performClick();
        // The intent started by the woman button; it is checked only after the server reads below.
        Intent story = Screens.started();

        assertEquals("true", AppConfig.getInstance().getString("/App/IsMute"));
        Backend.Result<AuthSession> saved = new Backend.Result<>();
        AccountManager.getInstance().fetchSettings(saved);
        // Reading the settings back from the server shows the choice was saved there too, not only
        // locally.
        assertEquals(ApiService.ContentType.文本.name(), saved.await().value.getContentType());
        Backend.Result<ApiService.Response> profile = new Backend.Result<>();
        AccountManager.getInstance().fetchUserProfile(profile);
        // The story opened is the one named by the profile's workName on the server.
        assertEquals(profile.await().value.workName, story.getStringExtra("StoryName"));
        assertEquals(StoryDetailActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("女", story.getStringExtra("UserSex"));
    }

    /** Makes System.exit throw ExitException; answers the security manager to put back. */
    private static SecurityManager exitThrows() {
        // Kept so the caller can restore it in a finally block; it may be null when none was
        // installed.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission, so only exit is intercepted and nothing else in the
            // test is refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here stops System.exit before the JVM halts and carries the status back
                // to the test.
                throw new ExitException(status);
            }
        });
        return before;
    }

    @Test
    public void decliningConsentEndsTheApp() throws Exception {
        LoginEntranceActivity entrance = entrance();
        // The decline button is looked up before the exit-throwing manager is installed.
        View decline = consentDialog(entrance).getDialog().findViewById(R.id.button_second);
        SecurityManager before = exitThrows();
        try {
            decline.performClick();
            // Reached only if the click returned without calling System.exit.
            fail("the app goes on");
        } catch (ExitException e) {
            assertEquals(0, e.status);
        } finally {
            // Restored in finally; otherwise the manager would keep intercepting exit for every
            // later test in the same JVM.
            System.setSecurityManager(before);
        }
        // The entrance is finishing as well as exiting.
        assertTrue(entrance.isFinishing());
    }

    @Test
    public void theConsentDialogOutlivesARotation() throws Exception {
        // The controller is kept so recreate can rebuild the activity, as a rotation would.
        ActivityController<LoginEntranceActivity> controller = Robolectric.buildActivity(LoginEntranceActivity.class).setup();
        assertTrue(consentDialog(controller.get()).getDialog().isShowing());
        // Guards recreate, so that an exit call during it throws instead of ending the run.
        SecurityManager before = exitThrows();
        try {
            controller.recreate();
        } finally {
            System.setSecurityManager(before);
        }
        // After recreate, controller.get() returns the new instance, and the dialog found there
        // must still accept.
        consentDialog(controller.get()).getDialog().findViewById(R.id.button_fist).performClick();
        assertNull(consentDialog(controller.get()));
    }

    @Test
    public void aSecondStartWithALiveSessionSkipsTheLoginEntrance() throws Exception {
        guestSession();
        // A live session plus a stored agreement: the launch must start something other than the
        // entrance, carrying a StoryName extra.
        AppConfig.getInstance().putString("/App/IsAgreement", "true");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent next = Screens.started();
        assertNotEquals(LoginEntranceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("StoryName"));
    }

    @Test
    public void theSecondButtonOnALaterVisitGoesThroughAccountLoginToTheStory() throws Exception {
        // IsFirst is already "true", as after an earlier start, before the entrance is built.
        AppConfig.getInstance().putString("/App/IsFirst", "true");
        entrance().findViewById(R.id.secondTypeLoginView).performClick();
        LoginActivity login = Screens.open(LoginActivity.class, Screens.started());
        ((EditText) login.findViewById(R.id.inputPhoneView)).setText("13600136000");
        // Sending asks the server for a code; the wait polls until server.lastCode for that number
        // is non-null, and that code is typed in.
        login.findViewById(R.id.sendCodeView).performClick();
        Screens.waitFor("the code", () -> server.lastCode("13600136000") != null);
        ((EditText) login.findViewById(R.id.inputCodeView)).setText(server.lastCode("13600136000"));
        login.findViewById(R.id.loginView).performClick();

        // A good login starts UtilsTransActivity and finishes the login screen; LaunchActivity
        // follows, and its next screen carries StoryName.
        Screens.open(UtilsTransActivity.class, Screens.started());
        assertTrue(login.isFinishing());
        assertTrue(AccountManager.getInstance().isGuestState());
        Screens.open(LaunchActivity.class, Screens.started());
        assertTrue(Screens.started().hasExtra("StoryName"));
    }

    @Test
    public void aFailedInitShowsItsErrorDialogWithRetry() throws Exception {
        // The stored port has nothing listening, so the init run after it fails.
        AppConfig.getInstance().putString("/QiWu/Service/Port", String.valueOf(unusedPort()));
        AccountManager.getInstance().init();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // Polls until the latest dialog exists and is showing.
        Screens.waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("初始化失败，请确保网络正常，稍后重试", ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());

        // Backend is started again before retry, so the retry succeeds and goes on to the
        // entrance.
        Backend.start();
        dialog.findViewById(R.id.dialogPositive).performClick();
        assertEquals(LoginEntranceActivity.class.getName(), Screens.started().getComponent().getClassName());
    }

    private static int unusedPort() throws IOException {
        // try-with-resources closes the socket before the port is returned, so nothing listens on
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Subclasses SecurityException, the unchecked type checkExit may throw, so it passes out of
     * System.exit to the test's catch.
     */
    private static class ExitException extends SecurityException {
        final int status;

        ExitException(int status) {
            this.status = status;
        }
    }
}
