/*
 * Wraps a platform reporter and uses ActionStore flags to skip actions that are already marked
 * reported. It also derives "success_count" from three prerequisite actions. init must run first;
 * until then iReportedActionManager is null, so actions are still recorded and flagged but never
 * forwarded, and a later init will not resend them.
 */
package app.manager.reporte

import android.content.Context
import app.manager.ActionRecorder
import base.core.common.util.ActionStore
import core.base.tool.util.Log2

class ReportedActionManager : IReportedActionManager {

    var iReportedActionManager: IReportedActionManager? = null

    override fun updateAction(action: String, data: String) {
        Log2.log("ReportedActionManager updateAction:$action")
        // The flag is set only after forwarding and recording. An action that is already flagged
        // is neither forwarded nor recorded again.
        if (!ActionStore.getInstance().isReported(action)) {
            iReportedActionManager?.updateAction(action, data)
            ActionRecorder.recordEvent(action)
            ActionStore.getInstance().markReported(action, true)
        }
        // 前置行为都已上报且尚未上报 success_count 时，补报一次
        if (ActionStore.getInstance().isReported("Activiton") && ActionStore.getInstance().isReported(
                "initial_work_enter"
            ) && ActionStore.getInstance().isReported(
                "finish_n_rounds"
            ) && !ActionStore.getInstance().isReported("success_count")
        ) {
            // If "Activiton" and "initial_work_enter" are already flagged, a call with
            // "finish_n_rounds" forwards that action and then also reports "success_count" in the
            // same call.
            iReportedActionManager?.updateAction("success_count", "")
            ActionRecorder.recordEvent("success_count")
            ActionStore.getInstance().markReported("success_count", true)
        }
    }

    override fun init(context: Context) {
        // The concrete reporter is ReportedActionImpl; calling init again replaces the previous
        // instance.
        iReportedActionManager = ReportedActionImpl()
        iReportedActionManager?.init(context)
    }

    companion object {
        val instance: ReportedActionManager by lazy { ReportedActionManager() }
    }

}
