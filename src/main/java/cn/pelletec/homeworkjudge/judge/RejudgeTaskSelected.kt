/*
 * Stores a given task in shared state for rejudge confirmation, with no row cast needed.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.compose.runtime.MutableState
import cn.pelletec.homeworkjudge.network.TaskModels

internal class RejudgeTaskSelected(
    private val confirmRejudgeTaskState: MutableState<TaskModels.TaskItem?>,
) : (TaskModels.TaskItem) -> Unit {
    override fun invoke(task: TaskModels.TaskItem) {
        // Replaces any task already held in this state.
        confirmRejudgeTaskState.value = task
    }
}
