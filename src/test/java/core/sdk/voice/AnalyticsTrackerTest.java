/*
 * Drives the AnalyticsTracker dialogue engine end to end: typed and spoken turns, replies taken by
 * an interceptor, microphone failure, silence timeouts, pausing and stopping playback, reply
 * commands and the wake-word listener. Each test logs in, makes every MediaPlayer source last 200
 * ms, and registers a Recorder that turns each listener callback into a short string, so
 * assertions compare whole event sequences. Microphone.hear feeds text as if it were spoken.
 * tearDown removes the recorder and stops the dialogue, because the engine comes from getInstance,
 * which the next test calls too.
 */
package core.sdk.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import app.account.AccountManager;
import app.ad.trigger.AdTriggerManager;
import app.api.ApiError;
import app.api.DialogLine;
import app.api.DialogResult;
import device.Microphone;
import device.WakeWordDetector;
import lib.app.base.chat.handler.impl.NluResultHandler;
import testutil.Backend;
import testutil.Backend.Result;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    /**
     * Obtained from getInstance; the listener added to it in setUp must be removed in tearDown or
     * later tests would still log into an old Recorder.
     */
    private final AnalyticsTracker engine = AnalyticsTracker.getInstance();
    private final Recorder told = new Recorder();

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Result<Void> login = new Result<Void>();
        AccountManager.getInstance().loginAsDefault(login);
        assertNull(login.await().error);
        // every line's audio plays for 200 ms
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(200, 0));
        engine.addDialogueListener(told);
    }

    @After
    public void tearDown() {
        engine.removeDialogueListener(told);
        // Ends any turn still in progress; pausedTurnKeepsTheUnplayedLinesForRestoring shows that
        // this leaves no unfinished dialogue.
        engine.stopDialogue();
    }

    /**
     * Checks the condition and, until it holds, advances the main looper's virtual clock by 10 ms
     * and sleeps 2 ms of real time, so both delayed tasks and work on other threads make progress.
     * A 200 ms line therefore needs about 20 rounds; fails with "timed out" after 10 s of real
     * time.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
    }

    /**
     * Sends the story's own name silently and waits for the reply, which the interceptor captures
     * and, by returning InterceptResult(true), keeps from playing. The recorded events are then
     * cleared, so a test sees only what its own turn raises.
     */
    private void openStory(String story) throws Exception {
        engine.setStoryName(story);
        final List<DialogResult> opened = new ArrayList<>();
        engine.sendTextSilently(story, (type, data) -> {
            opened.add((DialogResult) data.get(type));
            return new AnalyticsTracker.InterceptResult(true);
        }, new AnalyticsTracker.SendOptions());
        await(() -> !opened.isEmpty());
        told.events.clear();
    }

    /**
     * Sets RECORD_AUDIO on the application's shadow; the microphone tests set it explicitly either
     * way instead of relying on its current state.
     */
    private void grantMicrophone(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        }
    }

    @Test
    public void typedLineIsAnsweredLineByLine() throws Exception {
        openStory("雾港侦探");
        engine.sendText("问问守夜人");
        await(() -> told.has("playEnd"));
        // Expected order: understanding begins, the response arrives, playback starts with two
        // lines, each line raises a speaker event with its index, then playback ends.
        assertEquals(Arrays.asList("understand", "response", "playBegin 2",
                "speaker 0 旁白: 守夜人支支吾吾，说他昨晚在灯塔顶上看见了人影。",
                "speaker 1 老陈: 去灯塔吗？", "playEnd"), told.events);
        // Every line played, so nothing is left to restore.
        assertFalse(engine.hasUnfinishedDialogue());
    }

    @Test
    public void interceptorTakesTheReplyInsteadOfPlayback() throws Exception {
        engine.setStoryName("星际快递员");
        final List<DialogResult> taken = new ArrayList<>();
        engine.sendTextSilently("星际快递员", (type, data) -> {
            taken.add((DialogResult) data.get(type));
            return new AnalyticsTracker.InterceptResult(true);
        }, new AnalyticsTracker.SendOptions());
        await(() -> !taken.isEmpty());
        // Two more seconds of virtual time show that the intercepted reply is not played later
        // either.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("船长", taken.get(0).getLines().get(0).getSpeaker());
        // No dialogue events at all reach the recorder; the reply's first speaker is read from the
        // intercepted result instead.
        assertEquals(new ArrayList<String>(), told.events);
        assertFalse(engine.isPlaying());
    }

    @Test
    public void spokenTurnSendsWhatWasHeard() throws Exception {
        grantMicrophone(true);
        openStory("星际快递员");
        engine.startListening();
        Microphone.hear("跟着信号");
        await(() -> told.has("playEnd"));
        // The partial text grows one character at a time before the final recognised text, and
        // only then does understanding begin.
        assertEquals(Arrays.asList("listen", "asrBegin", "partial 跟", "partial 跟着", "partial 跟着信",
                "partial 跟着信号", "asrResult 跟着信号", "understand", "response", "playBegin 2",
                "speaker 0 旁白: 飞船穿过星云，一颗蓝色小星球出现在窗外。",
                "speaker 1 船长: 包裹送到了。收件人是……十年前的你自己。", "playEnd"), told.events);
    }

    @Test
    public void microphoneFailureEndsTheTurnWithAsrError() throws Exception {
        grantMicrophone(false);
        engine.startListening();
        await(() -> told.has("asrError"));
        Microphone.hear("先去灯塔");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After the error, hearing speech and 10 s of time add nothing; the turn stays ended with
        // only these two events.
        assertEquals(Arrays.asList("listen", "asrError 麦克风不可用"), told.events);
    }

    @Test
    public void silenceTimesOut() throws Exception {
        grantMicrophone(true);
        engine.startListening();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // Nine seconds of silence cancel recognition and then raise the timeout.
        assertEquals(Arrays.asList("listen", "asrCancelled", "timeout"), told.events);
        Microphone.hear("先去灯塔");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Speech after the timeout starts no new turn, so the count stays at 3.
        assertEquals(3, told.events.size());
    }

    @Test
    public void pausedTurnKeepsTheUnplayedLinesForRestoring() throws Exception {
        // Sent with sendText rather than silently, so the opening lines play at once.
        engine.setStoryName("花仙爱上我");
        engine.sendText("花仙爱上我");
        await(() -> told.has("speaker 0"));
        // Paused after the first line's speaker event; 5 s later, far more than a 200 ms line, the
        // second line has still not been spoken.
        engine.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(told.has("speaker 1"));
        assertTrue(engine.hasUnfinishedDialogue());
        List<DialogLine> lines = engine.getDialogueLines();
        int index = engine.getPlayIndex();
        // getPlayIndex is the line in progress when paused, so the unplayed lines start at index +
        // 1: with 2 lines and index 0, one line remains.
        assertEquals(0, index);
        List<DialogLine> unplayed = lines.subList(index + 1, lines.size());
        assertEquals(1, unplayed.size());
        assertEquals("你终于来了！你愿意帮我找回丢失的花种吗？", unplayed.get(0).getContent());
        engine.stopDialogue();
        assertFalse(engine.hasUnfinishedDialogue());
    }

    @Test
    public void stoppedPlaybackHandsOverTheRest() throws Exception {
        engine.setStoryName("花仙爱上我");
        engine.sendText("花仙爱上我");
        await(() -> told.has("speaker 0"));
        engine.stopPlaying();
        // Unlike pause, stopPlaying reports the interruption with the line count 2 and index 0 as
        // its last event and keeps nothing to restore.
        assertEquals("interrupted 2 at 0", told.events.get(told.events.size() - 1));
        assertFalse(engine.hasUnfinishedDialogue());
    }

    @Test
    public void replyCommandRaisesItsEvent() throws Exception {
        final List<Object> raised = new ArrayList<>();
        AdTriggerManager.AdEventListener<Integer> countDown = (key, data) -> raised.add(data);
        AdTriggerManager.register("event_chat_CountDown", countDown);
        try {
            engine.setStoryName("古镇茶馆");
            engine.sendTextSilently("古镇茶馆", (type, data) -> {
                // Passes the reply to NluResultHandler; this story's reply carries a command that
                // raises event_chat_CountDown with the data 30000.
                NluResultHandler.handle(type, data);
                return new AnalyticsTracker.InterceptResult(true);
            }, new AnalyticsTracker.SendOptions());
            await(() -> !raised.isEmpty());
            assertEquals(Arrays.<Object>asList(30000), raised);
        } finally {
            // Unregistered in finally so the listener never outlives this test, even when an
            // assertion fails.
            AdTriggerManager.unregister("event_chat_CountDown", countDown);
        }
    }

    @Test
    public void wakeWordWakesTheListeners() throws Exception {
        grantMicrophone(true);
        final List<String> woken = new ArrayList<>();
        VoiceWakeUp.Listener listener = new VoiceWakeUp.Listener() {
            @Override
            public void onWakeUp(String text) {
                woken.add(text);
            }

            @Override
            public void onError(ApiError error) {
                woken.add("error");
            }
        };
        VoiceWakeUpManager.getInstance().addListener(listener);
        try {
            VoiceWakeUpManager.getInstance().start();
            // An ordinary phrase comes first and must not wake anyone; the list then holds only
            // the wake word.
            Microphone.hear("今天天气不错");
            Microphone.hear(WakeWordDetector.WORD);
            await(() -> !woken.isEmpty());
            assertEquals(Arrays.asList(WakeWordDetector.WORD), woken);
        } finally {
            VoiceWakeUpManager.getInstance().removeListener(listener);
        }
    }

    /**
     * Turns each callback into one string in events. onIdle and onVolumeChanged record nothing, so
     * the expected sequences do not depend on them. has matches by prefix, so "speaker 0" finds
     * that line's event whatever its text.
     */
    private static class Recorder implements AnalyticsTracker.DialogueListener {
        final List<String> events = new ArrayList<>();

        boolean has(String prefix) {
            for (String event : events) {
                if (event.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }

        public void onSpeakerChanged(List<DialogLine> lines, int index) {
            // index picks the line now spoken, e.g. "speaker 1 老陈: 去灯塔吗？".
            events.add("speaker " + index + " " + lines.get(index).getSpeaker() + ": " + lines.get(index).getContent());
        }

        public void onAsrCancelled() {
            events.add("asrCancelled");
        }

        public void onFailed(ApiError error) {
            events.add("failed " + error.getMessage());
        }

        public void onPartialText(String text) {
            events.add("partial " + text);
        }

        public void onPlayBegin(List<DialogLine> lines) {
            events.add("playBegin " + lines.size());
        }

        public void onListenBegin() {
            events.add("listen");
        }

        public void onPlayEnd(List<DialogLine> lines) {
            events.add("playEnd");
        }

        public void onIdle() {
        }

        public void onPlayInterrupted(List<DialogLine> lines, int index) {
            events.add("interrupted " + lines.size() + " at " + index);
        }

        public void onTimeout() {
            events.add("timeout");
        }

        public void onAsrBegin() {
            events.add("asrBegin");
        }

        public void onAsrResult(String text) {
            events.add("asrResult " + text);
        }

        public void onAsrError(ApiError error) {
            events.add("asrError " + error.getMessage());
        }

        public void onResponse(DialogResult result) {
            events.add("response");
        }

        public void onUnderstandBegin() {
            events.add("understand");
        }

        public void onVolumeChanged(int volume) {
        }
    }
}
