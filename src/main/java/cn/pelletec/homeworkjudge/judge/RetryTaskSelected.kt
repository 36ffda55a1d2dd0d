/*
 * Records a given task's taskOID in shared retry state, with no row cast needed.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.compose.runtime.MutableState
import cn.pelletec.homeworkjudge.network.TaskModels

internal class RetryTaskSelected(
    private val retryingTaskOIDState: MutableState<String?>,
) : (TaskModels.TaskItem) -> Unit {
    override fun invoke(task: TaskModels.TaskItem) {
        // Only the OID is kept, not the whole task.
        retryingTaskOIDState.value = task.taskOID
    }
}
