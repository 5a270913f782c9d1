/*
 * Checks the feedback list against the backend: paging as the user scrolls, and a tap on an item
 * opening its detail screen. setUp enters the default login. Each test then logs in with its own
 * phone number and writes its own feedback through submitReport before building the list screen,
 * so the counts depend only on that test.
 */
package com.renberia.app.module.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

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
    /**
     * Kept so login can read the code the backend issued and pass it to loginWithCode.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Result<Void> guest = new Result<Void>();
        manager.loginAsDefault(guest);
        assertNull(guest.await().error);
    }

    /** Logs in as the user of this phone, whose feedback only the one test writes. */
    private void login(String phone) throws Exception {
        Result<Void> sent = new Result<Void>();
        manager.sendCode(phone, sent);
        assertNull(sent.await().error);
        Result<UserInfo> login = new Result<UserInfo>();
        manager.loginWithCode(phone, server.lastCode(phone), login);
        assertNull(login.await().error);
    }

    private void waitFor(RecyclerView list, int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; list.getAdapter().getItemCount() != count && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the count is reached, the test sleeps 200 ms and idles again. A page that arrives
        // late would then raise the count and fail the assertion, which is what lets the last
        // waitFor in the paging test prove nothing more was loaded.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, list.getAdapter().getItemCount());
    }

    @Test
    public void loadMoreAddsTheNextPageAndNothingPastTheLast() throws Exception {
        login("13900000201");
        // The test takes wideSpanCount as the list's page size. i runs from 0 to pageSize
        // inclusive, so pageSize + 1 reports are written. With a page size of 4 the list shows 4
        // items, then 5 after the first scroll, and still 5 after the second.
        int pageSize = GridSpanHelper.wideSpanCount();
        for (int i = 0; i <= pageSize; i++) {
            Result<Void> sent = new Result<Void>();
            manager.submitReport("建议 " + i, "其他", "其他", "a@b.c", "", "", new ArrayList<String>(), sent);
            assertNull(sent.await().error);
        }
        UserFeedBackListActivity activity = Robolectric.buildActivity(UserFeedBackListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.feedbackRecyclerView);
        waitFor(list, pageSize);

        // A scroll far larger than the content reaches the end of the list, which is what the test
        // relies on to request the next page.
        list.scrollBy(0, 100000);
        waitFor(list, pageSize + 1);

        list.scrollBy(0, 100000);
        waitFor(list, pageSize + 1);
    }

    @Test
    public void anItemOpensItsDetail() throws Exception {
        login("13900000202");
        Result<Void> sent = new Result<Void>();
        manager.submitReport("详情页要显示这条", "其他", "其他", "a@b.c", "", "", new ArrayList<String>(), sent);
        assertNull(sent.await().error);
        UserFeedBackListActivity activity = Robolectric.buildActivity(UserFeedBackListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.feedbackRecyclerView);
        // Waits until position 0 has a bound view holder, because the click target lives inside
        // its item view.
        for (long end = System.currentTimeMillis() + 10000; list.findViewHolderForAdapterPosition(0) == null && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_click).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserFeedBackDesActivity.class.getName(), opened.getComponent().getClassName());

        UserFeedBackDesActivity detail = Robolectric.buildActivity(UserFeedBackDesActivity.class, opened).setup().get();
        TextView content = detail.findViewById(R.id.feedback_des_content);
        for (long end = System.currentTimeMillis() + 10000; content.getText().length() == 0 && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("详情页要显示这条", content.getText().toString());
        // "其他" was passed as both the second and the third submitReport argument, so this check
        // does not tell which of the two the title shows.
        assertEquals("其他", ((TextView) detail.findViewById(R.id.feedback_des_title)).getText().toString());
    }
}
