/*
 * Exercises StoryDetailActivity for one story against the local backend; setUp logs in as a guest
 * and then by code. The tests read the hosted StoryDetailFragment's detail field to tell when a
 * load or a favourite toggle has landed. favouriteOnServer asks the backend directly, so each
 * toggle is checked both on screen and on the server. The second test opens an unknown story to
 * show that a favourite tap with no loaded detail leaves detail null.
 */
package com.renberia.app.module.story.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renberia.app.R;
import com.renberia.app.module.chat.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.account.AccountManager;
import app.api.Subscription;
import app.api.UserInfo;
import app.story.StoryDetailFragment;
import backend.BackendServer;
import core.base.tool.util.BundleBuilder;
import testutil.Backend;
import testutil.Backend.Result;

@RunWith(RobolectricTestRunner.class)
public class StoryDetailActivityTest {

    private static final String STORY = "雾港侦探";

    private final AccountManager manager = AccountManager.getInstance();

    @Before
    public void setUp() throws Exception {
        BackendServer server = Backend.start();
        Result<Void> guest = new Result<Void>();
        manager.loginAsDefault(guest);
        assertNull(guest.await().error);
        String phone = "13900000301";
        Result<Void> sent = new Result<Void>();
        manager.sendCode(phone, sent);
        assertNull(sent.await().error);
        Result<UserInfo> login = new Result<UserInfo>();
        // The code comes from the server's lastCode for the phone that was just sent one.
        manager.loginWithCode(phone, server.lastCode(phone), login);
        assertNull(login.await().error);
    }

    private boolean favouriteOnServer() throws Exception {
        Result<Subscription> detail = new Result<Subscription>();
        manager.getWorkDetail(STORY, detail);
        return detail.await().value.isFavourite();
    }

    private void idleUntil(StoryDetailFragment page, boolean favourite) throws Exception {
        // Idles until detail is loaded with the wanted favourite flag, for up to 10 s. It does not
        // fail on timeout; the assertions that follow report it.
        for (long end = System.currentTimeMillis() + 10000; (page.detail == null || page.detail.isFavourite() != favourite) && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsTheWorkAndTogglesTheFavouriteBothWays() throws Exception {
        Intent intent = new Intent().putExtras(BundleBuilder.create().put("StoryName", STORY).build());
        StoryDetailActivity activity = Robolectric.buildActivity(StoryDetailActivity.class, intent).setup().get();
        StoryDetailFragment page = (StoryDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);

        idleUntil(page, false);
        assertEquals(STORY, ((TextView) activity.findViewById(R.id.detail_work_name)).getText().toString());
        assertEquals("沈默", ((TextView) activity.findViewById(R.id.author_name)).getText().toString());
        // The expected text formats the backend's timestamp with yyyy-MM-dd in the JVM's default
        // time zone instead of hard-coding a date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1696118400000L)), ((TextView) activity.findViewById(R.id.detail_time)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.detail_des)).getText().toString().startsWith("简介："));
        // One tag row per label in the loaded detail.
        assertEquals(page.detail.getLabels().size(), ((RecyclerView) activity.findViewById(R.id.tipRecyclerView)).getAdapter().getItemCount());
        assertTrue(page.detail.getLabels().contains("悬疑"));
        // The story starts out not favourited, which the first toggle then changes.
        assertFalse(favouriteOnServer());

        activity.findViewById(R.id.favorite_btn).performClick();
        idleUntil(page, true);
        assertTrue(favouriteOnServer());
        activity.findViewById(R.id.favorite_btn).performClick();
        idleUntil(page, false);
        assertFalse(favouriteOnServer());

        // The start button opens the chat with the story's name under "StoryName".
        activity.findViewById(R.id.detail_start).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(STORY, chat.getStringExtra("StoryName"));
    }

    @Test
    public void favouriteTapBeforeTheDetailHasLoadedDoesNothing() throws Exception {
        // The backend has no work by this name, so detail never loads.
        Intent intent = new Intent().putExtras(BundleBuilder.create().put("StoryName", "没有这部作品").build());
        StoryDetailActivity activity = Robolectric.buildActivity(StoryDetailActivity.class, intent).setup().get();
        activity.findViewById(R.id.favorite_btn).performClick();
        // Idles for 500 ms so the failed load can come back, then taps again to cover both before
        // and after that reply.
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.findViewById(R.id.favorite_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((StoryDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).detail);
    }
}
