/*
 * Click handler that passes a single-task row's task to the supplied open callback.
 */
package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.network.TaskModels

internal class OpenTaskClick(
    private val onOpenTask: (TaskModels.TaskItem) -> Unit,
    private val row: RecordRow,
) : () -> Unit {
    override fun invoke() {
        // Any row that is not RecordRow.Single fails the cast.
        onOpenTask((row as RecordRow.Single).task)
    }
}
