/*
 * Drives the AccountManager singleton against a local backend server started before each test. It
 * covers guest login, token refresh, code and password login, dialog fetching, code rate limiting
 * and logout. Asynchronous calls report into Backend.Result objects, which the tests read through
 * await() as a value or an error. The server records the last code it sent for each phone, so a
 * test can type that code back.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.api.DialogLine;
import app.api.DialogResult;
import app.api.UserInfo;
import backend.BackendServer;
import testutil.Backend;
import testutil.Backend.Result;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /**
     * Every test uses the same singleton, so each test sets up the login state it needs itself.
     */
    private final AccountManager manager = AccountManager.getInstance();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    private void guestLogin() throws Exception {
        Result<Void> login = new Result<Void>();
        manager.loginAsDefault(login);
        assertNull(login.await().error);
    }

    private String sendCode(String phone) throws Exception {
        Result<Void> sent = new Result<Void>();
        manager.sendCode(phone, sent);
        assertNull(sent.await().error);
        return server.lastCode(phone);
    }

    @Test
    public void guestLoginStoresTokensAndIsAnonymous() throws Exception {
        // Before the guest login the manager is not anonymous. After it, the account id is
        // .Default and both tokens are stored under that id.
        assertFalse(manager.isAnonymous());
        guestLogin();
        assertTrue(manager.isAnonymous());
        assertEquals(".Default", manager.getCurrentAccountId());
        assertNotNull(manager.getStore().getAccessToken(".Default"));
        assertNotNull(manager.getStore().getRefreshToken(".Default"));
    }

    @Test
    public void refreshNeedingAccountLoginSetsUserState() throws Exception {
        guestLogin();
        // Keeps the guest access token but swaps in the refresh token "expired", so the refresh
        // below is sent with a token the server refuses.
        manager.getService().setTokens("Bearer", manager.getStore().getAccessToken(".Default"), "expired");
        Result<Void> refresh = new Result<Void>();
        manager.refreshToken(refresh);
        // The refresh fails with sub-code 30037, and afterwards the manager still reports itself
        // logged in.
        assertEquals("30037", refresh.await().error.getSubCode());
        assertTrue(manager.isLoggedIn());
    }

    @Test
    public void codeLoginStoresUserAndTellsListeners() throws Exception {
        guestLogin();
        final List<UserInfo> told = new ArrayList<>();
        UserInfoListener listener = told::add;
        manager.addUserInfoListener(listener);
        Result<UserInfo> login = new Result<UserInfo>();
        manager.loginWithCode("13800000001", sendCode("13800000001"), login);
        UserInfo user = login.await().value;
        // The listener is removed before the asserts so it hears no logins after this one.
        manager.removeUserInfoListener(listener);
        assertEquals("13800000001", user.getPhone());
        // One login gives exactly one notification.
        assertEquals(1, told.size());
        assertEquals("13800000001", manager.getStore().getUser(user.getId()).getPhone());
    }

    @Test
    public void dialogsTurnBreaksIntoNewlinesAndAMissOneSystemLine() throws Exception {
        guestLogin();
        Result<DialogResult> start = new Result<DialogResult>();
        // An empty param map asks for the story's opening. Its first line is an NPC line whose
        // content contains a newline.
        manager.fetchDialogs("花仙爱上我", Collections.<String, String>emptyMap(), start);
        DialogLine first = start.await().value.getLines().get(0);
        assertEquals("春夜，你在外婆留下的花园里浇水。\n一株从没开过的花忽然亮了起来。", first.getContent());
        assertEquals(DialogLine.TYPE_NPC, first.getType());

        Result<DialogResult> miss = new Result<DialogResult>();
        // A line the story cannot match returns exactly one system line.
        manager.fetchDialogs("花仙爱上我", Collections.singletonMap("text", "今天天气如何"), miss);
        List<DialogLine> lines = miss.await().value.getLines();
        assertEquals(1, lines.size());
        assertEquals(DialogLine.TYPE_SYSTEM, lines.get(0).getType());
        assertEquals("没有听懂你的意思\n换个说法试试吧", lines.get(0).getContent());
    }

    @Test
    public void tooManyCodesGetTheFixedMessage() throws Exception {
        // Three codes to the same phone succeed; the fourth is refused with code 20002 and a fixed
        // message.
        for (int i = 0; i < 3; i++) {
            sendCode("13800000002");
        }
        Result<Void> sent = new Result<Void>();
        manager.sendCode("13800000002", sent);
        assertEquals("20002", sent.await().error.getCode());
        assertEquals("验证码重试过多，请稍后", sent.error.getMessage());
    }

    @Test
    public void logoutClearsTheAccount() throws Exception {
        guestLogin();
        Result<Void> login = new Result<Void>();
        // The code just sent is passed in as the password argument.
        manager.loginWithPassword("13800000003", sendCode("13800000003"), login);
        assertNull(login.await().error);
        String accountId = manager.getCurrentAccountId();
        assertEquals("13800000003", manager.getCurrentAccount().getPhone());

        Result<Void> logout = new Result<Void>();
        manager.logoutRemote(logout);
        assertNull(logout.await().error);
        // Logout clears the current account and removes that account's token and user from the
        // store. The manager is then not anonymous either.
        assertNull(manager.getCurrentAccount());
        assertNull(manager.getStore().getAccessToken(accountId));
        assertNull(manager.getStore().getUser(accountId));
        assertFalse(manager.isAnonymous());
    }
}
