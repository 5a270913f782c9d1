/*
 * Drives a one-tap login and a chat story to its end, then checks that each of the two event logs
 * gained exactly the expected events and that reporting the same actions again through
 * ReportedActionManager adds nothing. Event counts are taken before any screen opens, so only
 * events added by this flow are compared. Backend.start and Screens.reset run first so the flow
 * has a server and an empty record of started screens.
 */
package app.manager.reporte;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;

import com.kwai.monitor.log.TurboAgent;
import com.renberia.app.R;
import com.renberia.app.module.chat.ChatActivity;
import com.renberia.app.module.user.activity.LoginEntranceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.config.AppConfig;
import core.app.base.ui.chat.BaseChatAdapter;
import e.c.a.a;
import testutil.Backend;
import testutil.Screens;

@RunWith(RobolectricTestRunner.class)
public class ReportedActionManagerTest {

    /**
     * Sends every action name the flow could already have reported, so the later size checks show
     * that a repeat is not reported a second time.
     */
    private static void reportAll(ReportedActionManager manager) {
        manager.updateAction("Activiton", "");
        manager.updateAction("initial_work_enter", "");
        manager.updateAction("finish_n_rounds", "");
    }

    @Test
    public void oneTapLoginAndAStoryPlayedToItsEndReachBothSdksOnce() throws Exception {
        Backend.start();
        Screens.reset();
        // Baselines taken before the flow: the asserts compare only the events past these indices,
        // so events left by earlier tests in the same run don't count.
        int byteDance = a.getEvents().size();
        int kuaiShou = TurboAgent.getEvents().size();

        // Stored before the entrance is built, so the screen reads it during setup.
        AppConfig.getInstance().putString("/App/IsFirst", "true");
        LoginEntranceActivity entrance = Robolectric.buildActivity(LoginEntranceActivity.class).setup().get();
        ((CheckBox) entrance.findViewById(R.id.agreementView)).setChecked(true);
        entrance.findViewById(R.id.firstTypeLoginView).performClick();
        // The login must have started its next screen before the story is opened; the returned
        // intent is not used.
        Screens.started();

        AppConfig.getInstance().putString("/App/IsMute", "true");
        Intent story = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra(ChatActivity.STORY_NAME_KEY, "花仙爱上我");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, story).setup().get();
        // Keyboard input is switched on only once the adapter holds at least one message, that is,
        // once the opening has appeared.
        Screens.waitFor("the story's opening", () -> ((BaseChatAdapter) chat.chatRecyclerView.getAdapter()).getData().size() > 0);
        chat.toKeyboardModeView.performClick();
        chat.inputView.setText("不");
        chat.inputConfirmView.performClick();
        // The end of the story is detected by the first event added past the byteDance baseline.
        Screens.waitFor("the story's end", () -> a.getEvents().size() > byteDance);

        List<String> byteDanceEvents = a.getEvents();
        List<String> kuaiShouEvents = TurboAgent.getEvents();
        // Each subList runs from its baseline to the current end, so toString shows only this
        // flow's events: one key_behavior in the first log, and app_active then
        // key_path:success_count in the second.
        assertEquals("[key_behavior]", byteDanceEvents.subList(byteDance, byteDanceEvents.size()).toString());
        assertEquals("[app_active, key_path:success_count]", kuaiShouEvents.subList(kuaiShou, kuaiShouEvents.size()).toString());

        ReportedActionManager manager = ReportedActionManager.Companion.getInstance();
        reportAll(manager);
        manager.updateAction("success_count", "");
        // Equal sizes after reportAll and success_count show that every repeated action was
        // dropped in both logs.
        assertEquals(byteDanceEvents.size(), a.getEvents().size());
        assertEquals(kuaiShouEvents.size(), TurboAgent.getEvents().size());
    }
}
