/*
 * Forwards two app actions to the Kuaishou TurboAgent library: "Activiton" calls onAppActive and
 * "success_count" calls reportKeyPathOptimization. Other actions and the data argument are
 * ignored. init configures TurboAgent once with a fixed app id, name and channel, with debug
 * output off.
 */
package app.manager.reporte

import android.content.Context
import core.base.tool.util.Log2
import com.kwai.monitor.log.TurboAgent
import com.kwai.monitor.log.TurboConfig

class KuaiShouReportedActionImpl : IReportedActionManager {
    override fun updateAction(action: String, data: String) {
        if ("Activiton" == action) {
            Log2.log("KuaiShouReportedActionImpl updateAction:$action")
            TurboAgent.onAppActive()
        } else if ("success_count" == action) {
            Log2.log("KuaiShouReportedActionImpl updateAction:$action")
            // The action name itself is the reported key-path label, so this branch always passes
            // "success_count".
            TurboAgent.reportKeyPathOptimization(action)
        }
    }

    override fun init(context: Context) {
        //初始化Turbo
        TurboAgent.init(
            TurboConfig.TurboConfigBuilder.create(context)
                .setAppId("your_app_id")
                .setAppName("DemoStoryApp")
                .setAppChannel("demo_channel")
                .setEnableDebug(false)
                .build()
        )
    }

}
