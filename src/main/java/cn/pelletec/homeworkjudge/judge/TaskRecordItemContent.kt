/*
 * Draws one row of the record list by its index. A single row becomes a task card and a batch row
 * becomes a batch card. Card actions only write into the shared MutableState holders: the retrying
 * task, the pending rejudge, delete and batch confirmations, and the running batch operation.
 * Other code that reads those holders then acts on them.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import cn.pelletec.homeworkjudge.network.TaskModels

internal class TaskRecordItemContent(
    private val items: List<RecordRow>,
    private val onOpenTask: (TaskModels.TaskItem) -> Unit,
    private val retryingTaskOID: MutableState<String?>,
    private val confirmRejudgeTask: MutableState<TaskModels.TaskItem?>,
    private val confirmDeleteTask: MutableState<TaskModels.TaskItem?>,
    private val runningBatchOp: MutableState<String?>,
    private val confirmBatchOp: MutableState<BatchOp?>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must lie within items.
        when (val row = items[index]) {
            is RecordRow.Single -> {
                val item = row.task
                TaskCard(
                    task = item,
                    retrying = retryingTaskOID.value == item.taskOID,
                    onRetry = remember(row) { RetryTaskClick(row, retryingTaskOID) },
                    onRejudge = remember(row) { RejudgeTaskClick(row, confirmRejudgeTask) },
                    onDelete = remember(row) { DeleteTaskClick(row, confirmDeleteTask) },
                    onOpen = remember(onOpenTask, row) { OpenTaskClick(onOpenTask, row) },
                )
            }
            is RecordRow.Batch -> {
                val item = row.item
                BatchCard(
                    item = item,
                    retryingTaskOID = retryingTaskOID.value,
                    batchOpRunning = runningBatchOp.value != null,
                    onBatchOp = remember(row) { BatchOpChoice(row, confirmBatchOp) },
                    onRetryTask = remember { RetryTaskSelected(retryingTaskOID) },
                    onRejudgeTask = remember { RejudgeTaskSelected(confirmRejudgeTask) },
                    onDeleteTask = remember { DeleteTaskSelected(confirmDeleteTask) },
                    onOpenTask = onOpenTask,
                )
            }
        }
    }
}
