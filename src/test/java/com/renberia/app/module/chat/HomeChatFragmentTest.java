/*
 * Tests HomeChatFragment inside HostActivity, a bare container with no title bar, against the
 * local backend with 100 ms shadow media clips. The first test signs in by code and sets
 * App.userInfo to name the current story. It then types a line and polls the adapter until it
 * shows the user line and the story's reply. The second test reads AudioFocusManager's private
 * listener list by reflection across repeated pause and resume cycles. tearDown clears the static
 * App.userInfo and stops the shared AnalyticsTracker, as both outlive a test.
 */
package com.renberia.app.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.App;
import com.renberia.app.R;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.account.AccountManager;
import app.account.ApiService;
import app.api.DialogLine;
import app.config.AppConfig;
import app.upgrade.core.AudioFocusManager;
import backend.BackendServer;
import core.sdk.voice.AnalyticsTracker;
import testutil.Backend;
import testutil.Backend.Result;

@RunWith(RobolectricTestRunner.class)
public class HomeChatFragmentTest {

    /** Hosts the home chat as MainActivity's first tab does. */
    public static class HostActivity extends AbstractContainerActivity<HomeChatFragment> {
        @Override
        public FragmentBean<HomeChatFragment> createFragmentBean() {
            // Creates the fragment by class name with an empty argument bundle.
            return new FragmentBean<>(null, HomeChatFragment.class.getName(), new Bundle());
        }

        @Override
        public boolean hasTitleBar() {
            return false;
        }
    }

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(100, 0));
        AppConfig.getInstance().putString("/App/IsMute", "false");
    }

    @After
    public void tearDown() throws Exception {
        App.userInfo = null;
        AnalyticsTracker.getInstance().stopDialogue();
    }

    @Test
    public void answersATypedLineInTheCurrentStory() throws Exception {
        String phone = "13900000811";
        Result<Void> sent = new Result<Void>();
        AccountManager.getInstance().sendCode(phone, sent);
        assertNull(sent.await().error);
        Result<Void> login = new Result<Void>();
        AccountManager.getInstance().loginWithPassword(phone, server.lastCode(phone), login);
        assertNull(login.await().error);
        // The static user info names the story the home chat answers in; tearDown resets it to
        // null.
        App.userInfo = new ApiService.Response(false, 0, "古镇茶馆");

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Idling runs the pending fragment transaction so findFragmentById can find the page.
        shadowOf(Looper.getMainLooper()).idle();
        HomeChatFragment page = (HomeChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Switches to keyboard input before typing.
        page.keyIcon.performClick();
        page.inputView.setText("来杯龙井");
        page.inputConfirmView.performClick();

        // Unlike ChatActivity, no opening line is shown first: the typed line comes first and the
        // story's reply second.
        List<String> expected = Arrays.asList("来杯龙井", "下雨天，客人来杯什么茶？\n龙井还是桂花乌龙？");
        List<String> shown = new ArrayList<>();
        // Polls for up to 10 s, advancing the looper 10 ms each pass and rebuilding the list from
        // the adapter. On timeout the loop just ends, so assertEquals reports the last list seen.
        for (long end = System.currentTimeMillis() + 10000; !shown.equals(expected) && System.currentTimeMillis() < end; Thread.sleep(2)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            shown.clear();
            for (DialogLine line : page.getChatAdapter().getData()) {
                shown.add(line.getContent());
            }
        }
        assertEquals(expected, shown);
        assertEquals(DialogLine.TYPE_USER, page.getChatAdapter().getData().get(0).getType());
        // Checks the rendered row, not only the adapter data, at position 0.
        assertEquals("来杯龙井", ((TextView) page.chatRecyclerView.getLayoutManager().findViewByPosition(0).findViewById(R.id.contentView)).getText().toString());
    }

    @Test
    public void pausingAgainAddsNoFurtherFocusListener() throws Exception {
        // Reads the private "listeners" list by reflection and keeps the live reference, so later
        // size changes are visible.
        Field field = AudioFocusManager.class.getDeclaredField("listeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(AudioFocusManager.getInstance());
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Counted after setup, which has already resumed the fragment once.
        int before = listeners.size();
        controller.pause().resume().pause().resume().pause();
        // Three pauses and two resumes still add only one listener to the count taken after setup.
        assertEquals(before + 1, listeners.size());
    }
}
