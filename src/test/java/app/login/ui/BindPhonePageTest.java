/*
 * Exercises the bind-phone screen against a local backend. Invalid input must be refused with a
 * toast before any request is made. A valid phone with the code the server sent must bind the
 * phone and close the screen. Screens.reset() runs before each test, and Screens.waitFor waits
 * until a named condition holds.
 */
package app.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.renberia.app.R;
import com.renberia.app.module.user.activity.BindPhoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.account.AccountManager;
import app.api.UserInfo;
import backend.BackendServer;
import testutil.Backend;
import testutil.Screens;

@RunWith(RobolectricTestRunner.class)
public class BindPhonePageTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Screens.reset();
    }

    private BindPhoneActivity open() {
        BindPhoneActivity activity = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        // Runs the main looper's pending tasks, so work posted during setup has finished before
        // the test types.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void badPhoneOrEmptyCodeIsRefusedBeforeAnyRequest() {
        BindPhoneActivity page = open();
        // Seven digits is not a valid phone, so sending a code is refused with a toast.
        type(page, R.id.inputPhoneView, "1380013");
        page.findViewById(R.id.sendCodeView).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(page, R.id.inputCodeView, "123456");
        page.findViewById(R.id.bindView).performClick();
        // Binding with the same bad phone is refused by the phone check as well, giving a second
        // toast with the same text.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(page, R.id.inputPhoneView, "13800138000");
        // A code made only of spaces counts as empty.
        type(page, R.id.inputCodeView, "    ");
        page.findViewById(R.id.bindView).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        // The loading dialog comes up with a request; none came up, and the server sent no code.
        assertNull(ShadowDialog.getLatestDialog());
        // No code was recorded for either number, so none of the clicks reached the server.
        assertNull(server.lastCode("1380013"));
        assertNull(server.lastCode("13800138000"));
    }

    @Test
    public void theSentCodeBindsThePhoneAndTheScreenCloses() throws Exception {
        Backend.Result<Void> guest = new Backend.Result<>();
        AccountManager.getInstance().loginAsDefault(guest);
        assertNull(guest.await().error);

        BindPhoneActivity page = open();
        type(page, R.id.inputPhoneView, "13900139001");
        page.findViewById(R.id.sendCodeView).performClick();
        // The code request runs asynchronously, so the test waits until the server has recorded a
        // code before typing it.
        Screens.waitFor("the code", () -> server.lastCode("13900139001") != null);
        type(page, R.id.inputCodeView, server.lastCode("13900139001"));
        page.findViewById(R.id.bindView).performClick();
        // A successful bind closes the screen and shows the success toast.
        Screens.waitFor("the screen to close", page::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        Backend.Result<UserInfo> user = new Backend.Result<>();
        AccountManager.getInstance().refreshUserInfo(user);
        // Fetching the user again shows the phone now bound to the account.
        assertEquals("13900139001", user.await().value.getPhone());
    }
}
