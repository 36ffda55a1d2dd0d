package cn.pelletec.homeworkjudge.judge

import androidx.compose.runtime.Composable
import cn.pelletec.homeworkjudge.network.TaskModels

// PLACEHOLDER: the records issue writes these.
@Composable
internal fun TaskCard(
    task: TaskModels.TaskItem,
    retrying: Boolean,
    onRetry: () -> Unit,
    onRejudge: () -> Unit,
    onDelete: () -> Unit,
    onOpen: () -> Unit,
) {
}

@Composable
internal fun BatchCard(
    item: TaskModels.BatchItem,
    retryingTaskOID: String?,
    batchOpRunning: Boolean,
    onToggle: (BatchOp.Kind, Int) -> Unit,
    onRetryFailed: (TaskModels.TaskItem) -> Unit,
    onRejudgeAll: (TaskModels.TaskItem) -> Unit,
    onDeleteAll: (TaskModels.TaskItem) -> Unit,
    onOpenTask: (TaskModels.TaskItem) -> Unit,
) {
}
