/*
 * Passes every call on to a fixed list of reporters that implement the same interface.
 */
package app.manager.reporte

import android.content.Context

/**
 * Hands each action, and init, to both the ByteDance and the Kuaishou reporter; each decides
 * which actions its SDK gets.
 */
class ReportedActionImpl : IReportedActionManager {

    /**
     * List order is call order: ByteDance, then Kuaishou. Nothing here catches exceptions, so one
     * thrown by the first reporter keeps the second from being called.
     */
    private val reporters: List<IReportedActionManager> =
        listOf(ByteDanceReportedActionImpl(), KuaiShouReportedActionImpl())

    override fun updateAction(action: String, data: String) {
        for (reporter in reporters) {
            reporter.updateAction(action, data)
        }
    }

    override fun init(context: Context) {
        for (reporter in reporters) {
            reporter.init(context)
        }
    }
}
