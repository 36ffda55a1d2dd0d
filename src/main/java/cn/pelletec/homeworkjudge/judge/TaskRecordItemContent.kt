package cn.pelletec.homeworkjudge.judge

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class TaskRecordItemContent(
    private val items: List<RecordRow>,
    private val onOpenTask: (RecordRow) -> Unit,
    private val retryingTaskOID: MutableState<String?>,
    private val confirmRejudgeTask: MutableState<RecordRow?>,
    private val confirmDeleteTask: MutableState<RecordRow?>,
    private val runningBatchOp: MutableState<String?>,
    private val confirmBatchOp: MutableState<Pair<String, Int>?>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // index must be valid for items. Each row renders as either a task card or a batch card.
        when (val row = items[index]) {
            is RecordRow.Single -> {
                val item = row.task
                // Per-row actions are remembered with the row as key, so a card keeps the same
                // lambdas until its row changes.
                TaskCard(
                    task = item,
                    retrying = retryingTaskOID.value == item.taskOID,
                    onRetry = remember(row) { RetryTaskAction(row, retryingTaskOID) },
                    onRejudge = remember(row) { RejudgeTaskAction(row, confirmRejudgeTask) },
                    onDelete = remember(row) { DeleteTaskAction(row, confirmDeleteTask) },
                    onOpen = remember(onOpenTask, row) { OpenTaskAction(onOpenTask, row) },
                )
            }
            is RecordRow.Batch -> {
                val item = row.item
                BatchCard(
                    item = item,
                    retryingTaskOID = retryingTaskOID.value,
                    batchOpRunning = runningBatchOp.value != null,
                    onToggle = remember(row) { ConfirmBatchOpAction(row, confirmBatchOp) },
                    onRetryFailed = remember { BatchRetryAction(retryingTaskOID) },
                    onRejudgeAll = remember { BatchRejudgeAction(confirmRejudgeTask) },
                    onDeleteAll = remember { BatchDeleteAction(confirmDeleteTask) },
                    onOpenTask = onOpenTask,
                )
            }
        }
    }
}
