package app.manager.reporte;

import static org.junit.Assert.assertEquals;

import com.kwai.monitor.log.TurboAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import e.c.a.a;

@RunWith(RobolectricTestRunner.class)
public class ReportedActionManagerTest {

    private static void reportAll(ReportedActionManager manager) {
        manager.updateAction("Activiton", "");
        manager.updateAction("initial_work_enter", "");
        manager.updateAction("finish_n_rounds", "");
    }

    @Test
    public void successCountReachesBothSdksOnceWhenItsActionsAreReported() {
        // App has initialised the manager at start.
        ReportedActionManager manager = ReportedActionManager.Companion.getInstance();
        int byteDance = a.getEvents().size();
        int kuaiShou = TurboAgent.getEvents().size();

        reportAll(manager);
        List<String> byteDanceEvents = a.getEvents();
        List<String> kuaiShouEvents = TurboAgent.getEvents();
        assertEquals("[key_behavior]", byteDanceEvents.subList(byteDance, byteDanceEvents.size()).toString());
        assertEquals("[app_active, key_path:success_count]", kuaiShouEvents.subList(kuaiShou, kuaiShouEvents.size()).toString());

        reportAll(manager);
        manager.updateAction("success_count", "");
        assertEquals(byteDanceEvents.size(), a.getEvents().size());
        assertEquals(kuaiShouEvents.size(), TurboAgent.getEvents().size());
    }
}
