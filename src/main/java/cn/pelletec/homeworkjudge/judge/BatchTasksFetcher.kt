/*
 * Loads one batch's tasks from the task API as a suspending function that a caller runs inside a
 * coroutine.
 */
package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.network.TaskApiClient
import cn.pelletec.homeworkjudge.network.TaskModels
import kotlinx.coroutines.CoroutineScope

/** 批次任务取数闭包。 */
internal class BatchTasksFetcher(
    private val taskApiClient: TaskApiClient,
    private val batch: TaskModels.BatchItem,
) : suspend (CoroutineScope) -> List<TaskModels.TaskItem> {
    override suspend fun invoke(scope: CoroutineScope): List<TaskModels.TaskItem> {
        // Only the batch's batchOID is sent, and the returned list is passed back unchanged.
        return taskApiClient.batchTasks(batch.batchOID)
    }
}
