/*
 * Runs ChatActivity end to end against a local BackendServer, with a shadow media player that
 * reports every clip as 100 ms long so spoken lines finish quickly. Each test signs in a fresh
 * user, opens a story by name through an Intent extra, then polls with await() until the adapter
 * shows an expected last line. Input is typed through the keyboard-mode controls or spoken through
 * Microphone.hear, and results are read back as "speaker: content" strings. tearDown destroys the
 * activity and stops the shared AnalyticsTracker so playback does not leak between tests.
 */
package com.renberia.app.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.renberia.app.R;
import com.renberia.app.module.user.activity.UserFeedBackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.account.AccountManager;
import app.api.DialogLine;
import app.config.AppConfig;
import backend.BackendServer;
import core.app.base.ui.chat.BaseChatAdapter;
import core.sdk.voice.AnalyticsTracker;
import device.Microphone;
import testutil.Backend;
import testutil.Backend.Result;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private BackendServer server;
    private ActivityController<ChatActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // every sound and every line's audio plays for 100 ms
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Mute is off by default; tests that need it write "true" before opening the chat.
        AppConfig.getInstance().putString("/App/IsMute", "false");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Only the activity from the last open() is torn down, since each open() replaces the
            // controller.
            controller.pause().stop().destroy();
        }
        // AnalyticsTracker is a singleton, so a dialogue left running here would still be playing
        // in the next test.
        AnalyticsTracker.getInstance().stopDialogue();
    }

    /** A signed-in user, as the chat shows the user's own name on their lines. */
    private void signIn(String phone) throws Exception {
        // Signs in as a guest first, then requests a code and logs in with the code the server
        // last issued for that phone as the password. Each step's error must be null before the
        // next step runs.
        Result<Void> guest = new Result<Void>();
        AccountManager.getInstance().loginAsDefault(guest);
        assertNull(guest.await().error);
        Result<Void> sent = new Result<Void>();
        AccountManager.getInstance().sendCode(phone, sent);
        assertNull(sent.await().error);
        Result<Void> login = new Result<Void>();
        AccountManager.getInstance().loginWithPassword(phone, server.lastCode(phone), login);
        assertNull(login.await().error);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Gives a 10 s deadline. Each pass advances the main looper clock by 10 ms, so a 100 ms
        // clip finishes in about ten passes. The 2 ms sleep leaves the backend threads time to
        // answer.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
    }

    private ChatActivity open(String story) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra(ChatActivity.STORY_NAME_KEY, story);
        // setup() takes the activity through create, start and resume; the controller is kept for
        // tearDown.
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        return controller.get();
    }

    private static List<DialogLine> shown(ChatActivity activity) {
        return ((BaseChatAdapter) activity.chatRecyclerView.getAdapter()).getData();
    }

    private static List<String> texts(ChatActivity activity) {
        List<String> texts = new ArrayList<>();
        for (DialogLine line : shown(activity)) {
            // User lines get a fixed label instead of their speaker field, so expectations do not
            // depend on who is signed in.
            texts.add((line.getType() == DialogLine.TYPE_USER ? "我: " : line.getSpeaker() + ": ") + line.getContent());
        }
        return texts;
    }

    private static boolean showsLast(ChatActivity activity, String text) {
        List<String> texts = texts(activity);
        // Also requires that nothing is playing, so the next input is not sent while the last
        // reply's audio is still running.
        return !texts.isEmpty() && texts.get(texts.size() - 1).equals(text) && !AnalyticsTracker.getInstance().isPlaying();
    }

    private static void type(ChatActivity activity, String text) {
        // Switches to keyboard mode first, as the input and confirm views are used from that mode.
        activity.toKeyboardModeView.performClick();
        activity.inputView.setText(text);
        activity.inputConfirmView.performClick();
    }

    @Test
    public void reachingAStorysEndCompletesTheKeyBehavior() throws Exception {
        signIn("13900000807");
        ChatActivity activity = open("花仙爱上我");
        await(() -> showsLast(activity, "花仙: 你终于来了！你愿意帮我找回丢失的花种吗？"));
        // The flag must still be false here, so the later wait proves that reaching the story's
        // end set it.
        assertTrue(!AppConfig.getInstance().getBoolean("/App/IsCompleteKeyBehavior", false));
        type(activity, "不");
        await(() -> AppConfig.getInstance().getBoolean("/App/IsCompleteKeyBehavior", false));
    }

    @Test
    public void typedLineShowsTheUserLineThenTheStorysReply() throws Exception {
        signIn("13900000801");
        ChatActivity activity = open("雾港侦探");
        await(() -> showsLast(activity, "老陈: 侦探，灯塔昨晚又多亮了一盏灯。\n你想先查灯塔，还是先问守夜人？"));
        // Title bar names come from the backend's work data for the opened story.
        assertEquals("雾港侦探", ((TextView) activity.getTitleBar().findViewById(R.id.titleBarWorkName)).getText().toString());
        assertEquals("沈默", ((TextView) activity.getTitleBar().findViewById(R.id.titleBarAuthorName)).getText().toString());

        type(activity, "问问守夜人");
        await(() -> showsLast(activity, "老陈: 去灯塔吗？"));
        List<String> texts = texts(activity);
        // Rows are: 0 the opening question, 1 the typed line, 2 the narration, 3 the reply. That
        // makes 4 in all.
        assertEquals("我: 问问守夜人", texts.get(1));
        assertEquals("旁白: 守夜人支支吾吾，说他昨晚在灯塔顶上看见了人影。", texts.get(2));
        assertEquals(4, texts.size());
    }

    @Test
    public void withMuteOnTheReplyIsShownWithoutBeingPlayed() throws Exception {
        signIn("13900000802");
        AppConfig.getInstance().putString("/App/IsMute", "true");
        ChatActivity activity = open("古镇茶馆");
        // The switch picks up the stored "true" when the chat opens.
        assertTrue(activity.muteSwitch.isChecked());
        await(() -> showsLast(activity, "掌柜: 下雨天，客人来杯什么茶？\n龙井还是桂花乌龙？"));

        // digits and punctuation pass the input filter as in the home chat
        activity.inputView.setText("");
        activity.inputView.append("1");
        assertEquals("1", activity.inputView.getText().toString());

        type(activity, "来杯龙井");
        await(() -> showsLast(activity, "掌柜: 龙井清香，配这场雨正好。慢慢喝，雨停了再走。"));
        assertEquals("我: 来杯龙井", texts(activity).get(1));
        assertTrue(activity.muteSwitch.isChecked());
    }

    @Test
    public void spokenTurnEndsWithTheReplyShown() throws Exception {
        signIn("13900000803");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatActivity activity = open("星际快递员");
        await(() -> showsLast(activity, "机器人阿乙: 我们跟着包裹里的信号走，还是先回港口补给？"));
        // the story asks, so the chat listens once the question has been played
        await(() -> !activity.muteSwitch.isEnabled());

        // Feeds recognised speech while the chat is listening, which the disabled mute switch
        // signalled.
        Microphone.hear("跟着信号");
        await(() -> showsLast(activity, "船长: 包裹送到了。收件人是……十年前的你自己。"));
        List<String> texts = texts(activity);
        // the growing partial text became one finished line of the user's
        assertEquals("我: 跟着信号", texts.get(2));
        assertEquals("旁白: 飞船穿过星云，一颗蓝色小星球出现在窗外。", texts.get(3));
        assertEquals(5, texts.size());
    }

    @Test
    public void keyboardButtonWhileListeningLeavesTheMuteSwitchUsable() throws Exception {
        signIn("13900000808");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatActivity activity = open("星际快递员");
        // The disabled switch marks the listening state; the keyboard button is pressed only once
        // it is reached.
        await(() -> !activity.muteSwitch.isEnabled());
        activity.toKeyboardModeView.performClick();
        assertTrue(activity.muteSwitch.isEnabled());
    }

    @Test
    public void mutedReaderGetsTheRewardAndCompletesTheStory() throws Exception {
        signIn("13900000809");
        AppConfig.getInstance().putString("/App/IsMute", "true");
        ChatActivity activity = open("花仙爱上我");
        await(() -> showsLast(activity, "花仙: 你终于来了！你愿意帮我找回丢失的花种吗？"));
        // The points toast is shown even with mute on.
        assertTrue(ShadowToast.showedToast("恭喜获得10积分"));
        assertTrue(!AppConfig.getInstance().getBoolean("/App/IsCompleteKeyBehavior", false));
        type(activity, "不");
        await(() -> AppConfig.getInstance().getBoolean("/App/IsCompleteKeyBehavior", false));
    }

    @Test
    public void anotherStorysReplyStillPlayingIsNotShownInANewChat() throws Exception {
        signIn("13900000810");
        // Starts a reply in another story on the shared tracker and waits until it plays. The new
        // chat must then show only its own opening line.
        AnalyticsTracker.getInstance().setStoryName("花仙爱上我");
        AnalyticsTracker.getInstance().sendText("花仙爱上我");
        await(() -> AnalyticsTracker.getInstance().isPlaying());
        ChatActivity activity = open("古镇茶馆");
        await(() -> showsLast(activity, "掌柜: 下雨天，客人来杯什么茶？\n龙井还是桂花乌龙？"));
        assertEquals(1, texts(activity).size());
    }

    @Test
    public void pangleInfoStreamStoryShowsTheRenderedCard() throws Exception {
        signIn("13900000812");
        ChatActivity activity = open("星际快递员");
        // The ad card arrives asynchronously, so the test waits for a child. The card's first
        // child is a TextView whose text starts with the ad label.
        await(() -> activity.adContainer.getChildCount() > 0);
        assertEquals(View.VISIBLE, activity.adContainer.getVisibility());
        View card = activity.adContainer.getChildAt(0);
        assertTrue(card instanceof ViewGroup && ((TextView) ((ViewGroup) card).getChildAt(0)).getText().toString().startsWith("广告"));
    }

    @Test
    public void replyWithAnAwardKeywordToastsItsPoints() throws Exception {
        signIn("13900000804");
        ChatActivity activity = open("花仙爱上我");
        await(() -> showsLast(activity, "花仙: 你终于来了！你愿意帮我找回丢失的花种吗？"));
        assertTrue(ShadowToast.showedToast("恭喜获得10积分"));
    }

    private static void chooseFromTheMenu(ChatActivity activity, int item) {
        // The menu button is found by its "menu" tag. Idling lets the card's fragment commit run
        // before it is looked up by tag.
        activity.getTitleBar().findViewWithTag("menu").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment card = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TitleActionCard");
        card.getDialog().findViewById(item).performClick();
    }

    @Test
    public void mutedRestartFromTheMenuRestartsThisStorySilentlyAndReportOpensFeedback() throws Exception {
        signIn("13900000805");
        AppConfig.getInstance().putString("/App/IsMute", "true");
        ChatActivity activity = open("雾港侦探");
        await(() -> showsLast(activity, "老陈: 侦探，灯塔昨晚又多亮了一盏灯。\n你想先查灯塔，还是先问守夜人？"));
        type(activity, "问问守夜人");
        await(() -> showsLast(activity, "老陈: 去灯塔吗？"));

        chooseFromTheMenu(activity, R.id.card_restart);
        await(() -> showsLast(activity, "老陈: 侦探，灯塔昨晚又多亮了一盏灯。\n你想先查灯塔，还是先问守夜人？"));
        // A restart drops the earlier lines, leaving only the opening.
        assertEquals(1, texts(activity).size());
        // nothing was played in this chat
        assertEquals("", activity.dialogueState);
        // Choosing an item also dismisses the card.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TitleActionCard"));

        chooseFromTheMenu(activity, R.id.card_report_the_problem);
        assertEquals(UserFeedBackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedLoadShowsTheErrorAndRetryRecovers() throws Exception {
        signIn("13900000806");
        // Keeps the real port so it can be restored for the retry.
        String port = AppConfig.getInstance().getString("/QiWu/Service/Port");
        // Binding to port 0 picks a free port, and try-with-resources closes it again. Nothing
        // then listens there, so the chat's load fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConfig.getInstance().putString("/QiWu/Service/Port", String.valueOf(closed.getLocalPort()));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // init() is called after each port change, before the next request goes out.
        AccountManager.getInstance().init();
        ChatActivity activity = open("古镇茶馆");
        await(() -> activity.errorView.getVisibility() == View.VISIBLE);

        AppConfig.getInstance().putString("/QiWu/Service/Port", port);
        AccountManager.getInstance().init();
        // The error view's positive button is the retry control.
        activity.errorView.getPositiveView().performClick();
        await(() -> showsLast(activity, "掌柜: 下雨天，客人来杯什么茶？\n龙井还是桂花乌龙？"));
        assertEquals(View.VISIBLE, activity.refreshLoadView.getVisibility());
        assertEquals(View.GONE, activity.errorView.getVisibility());
        // the retry button is live again for a later failure
        assertTrue(activity.errorView.getPositiveView().hasOnClickListeners());
    }
}
