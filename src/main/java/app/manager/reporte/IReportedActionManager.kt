/*
 * Contract shared by the fan-out reporter and each SDK reporter, so the combined reporter can be
 * used wherever a single one is.
 */
package app.manager.reporte

import android.content.Context

/**
 * Reports the app's workflow actions (e.g. "initial_work_enter", "success_count") to an
 * attribution SDK.
 */
interface IReportedActionManager {

    fun updateAction(action: String, data: String)

    fun init(context: Context)
}
