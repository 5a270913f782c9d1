/*
 * Maps app actions to calls on the statistics library: "success_count" triggers a0 with
 * "key_behavior", while "Activiton" and every other action trigger nothing. The data argument is
 * never read. init builds an n config from an app id and channel, applies four settings, and
 * passes it with the context to a.N.
 */
package app.manager.reporte

import android.content.Context
import e.c.a.a
import e.c.a.n

class ByteDanceReportedActionImpl : IReportedActionManager {
    override fun updateAction(action: String, data: String) {
        if ("Activiton" == action) {
            // 激活事件不在此上报
        } else if ("success_count" == action) {
            a.a0("key_behavior")
        }
    }

    override fun init(context: Context) {
        val appId = "your_appid";
        val channel = "your_channel";
        // 配置并初始化统计 SDK
        val config = n(appId, channel);
        config.v1(0);
        a.G0(true);
        config.X0(true);
        config.B0(true);
        config.C0(true);
        a.N(context, config);
    }
}
