/*
 * Runs a batch operation against the task API, suspending until the matching call returns, and
 * returns no result.
 */
package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.network.TaskApiClient
import kotlinx.coroutines.CoroutineScope

/** 批量操作闭包。 */
internal class BatchOpRunner(
    private val batchOp: BatchOp,
    private val taskApiClient: TaskApiClient,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The when covers every BatchOp.Kind, so each operation reaches exactly one endpoint.
        when (batchOp.kind) {
            // The Boolean passed to retryBatch is false for RETRY_ALL and true for RETRY_FAILED.
            BatchOp.Kind.RETRY_ALL -> taskApiClient.retryBatch(batchOp.batchOID, false)
            BatchOp.Kind.RETRY_FAILED -> taskApiClient.retryBatch(batchOp.batchOID, true)
            BatchOp.Kind.DELETE -> taskApiClient.deleteBatch(batchOp.batchOID)
        }
    }
}
