/*
 * Click handler that stores a single-task row's task in shared state so that it waits for delete
 * confirmation.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.compose.runtime.MutableState
import cn.pelletec.homeworkjudge.network.TaskModels

internal class DeleteTaskClick(
    private val row: RecordRow,
    private val confirmDeleteTaskState: MutableState<TaskModels.TaskItem?>,
) : () -> Unit {
    override fun invoke() {
        // Throws ClassCastException if the row is not RecordRow.Single.
        confirmDeleteTaskState.value = (row as RecordRow.Single).task
    }
}
