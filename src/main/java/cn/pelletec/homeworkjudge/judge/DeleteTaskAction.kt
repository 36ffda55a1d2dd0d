/*
 * Deletes a single task through the task API, identified by the OID given at construction.
 */
package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.network.TaskApiClient
import kotlinx.coroutines.CoroutineScope

internal class DeleteTaskAction(
    private val taskApiClient: TaskApiClient,
    private val taskOID: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Nothing here catches exceptions, so client failures reach the caller.
        taskApiClient.delete(taskOID)
    }
}
