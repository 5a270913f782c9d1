package com.renberia.app.module.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.renberia.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.account.AccountManager;
import app.api.UserInfo;
import app.screen.GridSpanHelper;
import backend.BackendServer;
import testutil.Backend;
import testutil.Backend.Result;

@RunWith(RobolectricTestRunner.class)
public class UserFeedBackListActivityTest {

    private final AccountManager manager = AccountManager.getInstance();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Result<Void> guest = new Result<Void>();
        manager.loginAsDefault(guest);
        assertNull(guest.await().error);
        String phone = "13900000201";
        Result<Void> sent = new Result<Void>();
        manager.verifyCode(phone, sent);
        assertNull(sent.await().error);
        Result<UserInfo> login = new Result<UserInfo>();
        manager.loginWithCode(phone, server.lastCode(phone), login);
        assertNull(login.await().error);
    }

    private void waitFor(RecyclerView list, int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; list.getAdapter().getItemCount() != count && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, list.getAdapter().getItemCount());
    }

    @Test
    public void loadMoreAddsTheNextPageAndNothingPastTheLast() throws Exception {
        int pageSize = GridSpanHelper.wideSpanCount();
        for (int i = 0; i <= pageSize; i++) {
            Result<Void> sent = new Result<Void>();
            manager.submitReport("建议 " + i, "其他", "其他", "a@b.c", "", "", new ArrayList<String>(), sent);
            assertNull(sent.await().error);
        }
        UserFeedBackListActivity activity = Robolectric.buildActivity(UserFeedBackListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.feedbackRecyclerView);
        waitFor(list, pageSize);

        list.scrollBy(0, 100000);
        waitFor(list, pageSize + 1);

        list.scrollBy(0, 100000);
        waitFor(list, pageSize + 1);
    }
}
