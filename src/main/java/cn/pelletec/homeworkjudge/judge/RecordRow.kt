/*
 * Lets single tasks and batch items share one row type, each identified by a string key.
 */
package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.network.TaskModels

sealed interface RecordRow {
    val key: String

    data class Single(val task: TaskModels.TaskItem) : RecordRow {
        override val key: String
            get() = task.taskOID
    }

    data class Batch(val item: TaskModels.BatchItem) : RecordRow {
        /**
         * A batch whose batchOID is "7" gets the key "batch:7".
         */
        override val key: String
            get() = "batch:" + item.batchOID
    }
}
