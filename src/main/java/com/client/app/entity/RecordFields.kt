/*
 * Holds string constants used as record action and field names, reached through the interface's
 * companion object.
 */
package com.client.app.entity

interface RecordFields {

    companion object {
        /** record action */
        const val ACTIVITON = "Activiton"

        /** 最开始启动 app  初始化success */
        const val INITIAL_WORK_ENTER = "initial_work_enter"

        // 完成N轮
        const val FINISH_N_ROUNDS: String = "finish_n_rounds"

        /** 任务成功数量 */
        const val SUCCESS_COUNT: String = "success_count"
    }
}
