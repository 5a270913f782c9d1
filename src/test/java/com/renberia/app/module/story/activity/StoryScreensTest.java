/*
 * Covers the rank, history, favourites and search list screens against the local backend after a
 * guest login. rows() waits for a list to reach a row count and then measures and lays out the
 * RecyclerView by hand so its rows exist as children. tap() clicks a row and reads the next
 * started activity, and assertOpensChat checks that it is ChatActivity with the story's name.
 * Tests first arrange backend state, such as a dialogue turn or favourites, then check the order
 * and the chat a row opens.
 */
package com.renberia.app.module.story.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renberia.app.R;
import com.renberia.app.module.chat.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.account.AccountManager;
import app.api.DialogResult;
import app.story.StorySearchListFragment;
import testutil.Backend;
import testutil.Backend.Result;

@RunWith(RobolectricTestRunner.class)
public class StoryScreensTest {

    private final AccountManager manager = AccountManager.getInstance();

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Result<Void> login = new Result<Void>();
        manager.loginAsDefault(login);
        assertNull(login.await().error);
    }

    /** Waits until the screen's list shows at least count rows, and lays them out. */
    private static RecyclerView rows(Activity activity, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.storyRecyclerView);
        long end = System.currentTimeMillis() + 10000;
        // Stops after 10 s without failing, so a short list shows up in the caller's assertions.
        while (list.getAdapter().getItemCount() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        list.measure(0, 0);
        // Uses a tall area so every row the tests read becomes a child; getChildAt only indexes
        // rows that have been laid out.
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.nameView)).getText().toString();
    }

    /** Taps the row and gives the screen started by it. */
    private static Intent tap(RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Read from the application shadow, which records activity starts made from any context.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertOpensChat(String storyName, Intent intent) {
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(storyName, intent.getStringExtra("StoryName"));
    }

    @Test
    public void rankListsTheStoriesHottestFirst() throws Exception {
        // Waits for four rows; the hottest story comes first and the fourth is last.
        RecyclerView list = rows(Robolectric.buildActivity(StoryRankActivity.class).setup().get(), 4);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("花仙爱上我", name(list, 0));
        assertEquals("古镇茶馆", name(list, 3));
        assertOpensChat("古镇茶馆", tap(list, 3));
    }

    @Test
    public void historyListsTheLastStoryTalkedWithFirst() throws Exception {
        Result<DialogResult> turn = new Result<DialogResult>();
        // One dialogue turn puts this story into the history; its row then shows the story's last
        // reply as the description.
        manager.fetchDialogs("星际快递员", Collections.singletonMap("text", "出发"), turn);
        assertNull(turn.await().error);
        RecyclerView list = rows(Robolectric.buildActivity(StoryHistoryActivity.class).setup().get(), 1);
        assertEquals("星际快递员", name(list, 0));
        assertEquals("我们跟着包裹里的信号走，还是先回港口补给？", ((TextView) list.getChildAt(0).findViewById(R.id.text_desc)).getText().toString());
        assertOpensChat("星际快递员", tap(list, 0));
    }

    @Test
    public void favouritesListTheLatestFavouriteFirst() throws Exception {
        // Added in this order, so the later addition is expected at row 0.
        for (String workName : new String[]{"古镇茶馆", "雾港侦探"}) {
            Result<Void> added = new Result<Void>();
            manager.addFavourite(workName, added);
            assertNull(added.await().error);
        }
        RecyclerView list = rows(Robolectric.buildActivity(StoryFavouriteActivity.class).setup().get(), 2);
        assertEquals("雾港侦探", name(list, 0));
        assertEquals("古镇茶馆", name(list, 1));
        assertOpensChat("雾港侦探", tap(list, 0));
    }

    @Test
    public void searchFindsAStoryByPartOfItsName() throws Exception {
        Activity search = Robolectric.buildActivity(StorySearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.searchEditView)).setText(" 快递 ");
        search.findViewById(R.id.searchView).performClick();
        Intent results = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StorySearchListActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("快递", results.getStringExtra(StorySearchListFragment.KEY));

        // The captured intent is used to build the results screen, since a recorded start does not
        // create it.
        RecyclerView list = rows(Robolectric.buildActivity(StorySearchListActivity.class, results).setup().get(), 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertOpensChat("星际快递员", tap(list, 0));
    }

    @Test
    public void anEmptyQueryIsRefused() {
        Activity search = Robolectric.buildActivity(StorySearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.searchEditView)).setText("  ");
        search.findViewById(R.id.searchView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
    }
}
