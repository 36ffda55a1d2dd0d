/*
 * Draws the records list's cards: one card per single task, and one per batch that can unfold into
 * that batch's task cards. The cards hold only view state (menu open, expanded, fetched tasks) and
 * hand every action back to the caller through callbacks. Progress flags such as retrying and
 * batchOpRunning also come in from the caller. A batch card fetches its tasks itself when
 * expanded, refetches whenever the item object changes, and reports failures as a toast.
 */
package cn.pelletec.homeworkjudge.judge

import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cn.pelletec.homeworkjudge.R
import cn.pelletec.homeworkjudge.network.TaskApiClient
import cn.pelletec.homeworkjudge.network.TaskModels
import cn.pelletec.homeworkjudge.userMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A single task: title, student and class, status, score and time; retry when failed, a menu for rejudge and delete. */
@Composable
internal fun TaskCard(
    task: TaskModels.TaskItem,
    retrying: Boolean,
    onRetry: () -> Unit,
    onRejudge: () -> Unit,
    onDelete: () -> Unit,
    onOpen: () -> Unit,
) {
    // Menu state is held per card, so each card opens its own menu.
    var showMenu by remember { mutableStateOf(false) }
    // Tapping anywhere else on the card opens the task.
    Card(onClick = onOpen, modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp)) {
        Column(Modifier.padding(start = 16.dp, top = 8.dp, end = 4.dp, bottom = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Falls back to the default title text when the task has none.
                Text(task.title ?: stringResource(R.string.task_default_title), Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                // Failed tasks show their status in the error color, all others in primary.
                Text(
                    stringResource(taskStatusLabel(task.status)),
                    color = if (task.isFailed) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium,
                )
                Box {
                    IconButton(onClick = { showMenu = true }) { Icon(Icons.Filled.MoreVert, contentDescription = null) }
                    DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                        // The server rejudges a finished task only; a failed one has its retry button.
                        if (task.status == "completed") {
                            DropdownMenuItem(
                                text = ComposableSingletons.JudgeUiKt.rejudgeText,
                                onClick = { showMenu = false; onRejudge() },
                                leadingIcon = ComposableSingletons.JudgeUiKt.rejudgeIcon,
                            )
                        }
                        // Delete is offered for every status. Both menu items close the menu
                        // before calling back.
                        DropdownMenuItem(
                            text = ComposableSingletons.JudgeUiKt.deleteText,
                            onClick = { showMenu = false; onDelete() },
                            leadingIcon = ComposableSingletons.JudgeUiKt.deleteIcon,
                        )
                    }
                }
            }
            // Empty parts are dropped so no stray separator shows. Student and class give "student
            // · class", a blank class gives the student alone, and both blank give an empty line.
            val who = listOf(task.studentName, task.className).filter { it.isNotEmpty() }.joinToString(" · ")
            Text(who, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            Row(Modifier.padding(top = 4.dp, end = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                // Shown only when a score exists. formatScore drops a zero fraction, so a score of
                // 87.0 out of the full score prints 87.
                task.score?.let { Text(stringResource(R.string.task_score_value, formatScore(it), task.fullScore), style = MaterialTheme.typography.bodyMedium) }
                Spacer(Modifier.weight(1f))
                Text(task.createTime, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            // Retry exists only for failed tasks. While the caller marks this task as retrying, a
            // spinner takes the button's place.
            if (task.isFailed) {
                if (retrying) {
                    CircularProgressIndicator(Modifier.padding(top = 8.dp).size(24.dp), strokeWidth = 2.dp)
                } else {
                    OutlinedButton(onClick = onRetry, modifier = Modifier.padding(top = 8.dp), content = ComposableSingletons.JudgeUiKt.retryButtonContent)
                }
            }
        }
    }
}

/**
 * A batch: its class, counts and time; expands to its tasks (BatchTasksFetcher), and a menu for
 * retry all, retry failed and delete. onBatchOp takes the chosen batch op with its count; the
 * other callbacks act on one task of the batch.
 */
@Composable
internal fun BatchCard(
    item: TaskModels.BatchItem,
    retryingTaskOID: String?,
    batchOpRunning: Boolean,
    onBatchOp: (BatchOp.Kind, Int) -> Unit,
    onRetryTask: (TaskModels.TaskItem) -> Unit,
    onRejudgeTask: (TaskModels.TaskItem) -> Unit,
    onDeleteTask: (TaskModels.TaskItem) -> Unit,
    onOpenTask: (TaskModels.TaskItem) -> Unit,
) {
    // Each batch card keeps its own client, rebuilt only with a new context.
    val context = LocalContext.current
    val client = remember(context) { TaskApiClient(context) }
    var expanded by remember { mutableStateOf(false) }
    // Stays null until the first fetch succeeds. It isn't cleared on collapse, so re-expanding
    // shows the last list while a refetch runs.
    var tasks by remember { mutableStateOf<List<TaskModels.TaskItem>?>(null) }
    var showMenu by remember { mutableStateOf(false) }

    // Keyed on the item too, so a reloaded list (a new item) fetches the tasks again.
    LaunchedEffect(expanded, item) {
        // Collapsing changes the key, which cancels a fetch still in progress, and then the effect
        // returns without fetching.
        if (!expanded) return@LaunchedEffect
        try {
            // The fetcher is built for this client and batch, then invoked with the IO coroutine's
            // scope.
            tasks = withContext(Dispatchers.IO) { BatchTasksFetcher(client, item)(this) }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that collapsing, a new item or leaving the screen ends
            // the effect quietly instead of showing a toast.
            throw e
        } catch (e: Exception) {
            // Any other error becomes a short toast with its user message. tasks keeps its
            // previous value, so if the first fetch fails the spinner keeps showing.
            Toast.makeText(context, e.userMessage(context), Toast.LENGTH_SHORT).show()
        }
    }

    // The batch card itself isn't clickable; only its menu, its expand button and the inner task
    // cards respond to taps.
    Card(Modifier.fillMaxWidth().padding(bottom = 12.dp)) {
        Column(Modifier.padding(start = 16.dp, top = 8.dp, end = 4.dp, bottom = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.task_batch_title, item.className), Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                // While a batch operation runs, a spinner shows and the menu button is disabled,
                // so no second operation can start from this card.
                if (batchOpRunning) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                Box {
                    IconButton(onClick = { showMenu = true }, enabled = !batchOpRunning, content = ComposableSingletons.JudgeUiKt.batchMenuIcon)
                    DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                        // Retry all reports the batch total as its count.
                        DropdownMenuItem(
                            text = ComposableSingletons.JudgeUiKt.batchRetryAllText,
                            onClick = { showMenu = false; onBatchOp(BatchOp.Kind.RETRY_ALL, item.total) },
                            leadingIcon = ComposableSingletons.JudgeUiKt.batchRetryAllIcon,
                        )
                        // Retry failed reports the failed count and is disabled when that count is
                        // zero.
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.task_batch_retry_failed)) },
                            onClick = { showMenu = false; onBatchOp(BatchOp.Kind.RETRY_FAILED, item.failed) },
                            leadingIcon = ComposableSingletons.JudgeUiKt.batchRetryFailedIcon,
                            enabled = item.failed > 0,
                        )
                        // Delete reports the batch total, as retry all does.
                        DropdownMenuItem(
                            text = ComposableSingletons.JudgeUiKt.batchDeleteText,
                            onClick = { showMenu = false; onBatchOp(BatchOp.Kind.DELETE, item.total) },
                            leadingIcon = ComposableSingletons.JudgeUiKt.batchDeleteIcon,
                        )
                    }
                }
            }
            Text(
                stringResource(R.string.task_batch_summary, item.total, item.completed, item.failed),
                style = MaterialTheme.typography.bodyMedium,
            )
            Row(Modifier.padding(end = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(item.createTime, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                // Flipping expanded toggles the label and, through the effect's key, starts or
                // cancels the fetch.
                TextButton(onClick = { expanded = !expanded }) {
                    Text(stringResource(if (expanded) R.string.task_batch_collapse else R.string.task_batch_expand))
                }
            }
            if (expanded) {
                val shown = tasks
                Column(Modifier.padding(end = 12.dp)) {
                    // A spinner stands in until the first fetch fills tasks.
                    if (shown == null) CircularProgressIndicator(Modifier.padding(8.dp).size(24.dp), strokeWidth = 2.dp)
                    // Only the task whose taskOID matches retryingTaskOID shows the retry spinner;
                    // the others show their normal retry button.
                    shown?.forEach { task ->
                        TaskCard(
                            task = task,
                            retrying = retryingTaskOID == task.taskOID,
                            onRetry = { onRetryTask(task) },
                            onRejudge = { onRejudgeTask(task) },
                            onDelete = { onDeleteTask(task) },
                            onOpen = { onOpenTask(task) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Maps a status string to its label. The three known values get their own label, and anything
 * else, such as "queued" or an unrecognized value, shows as queued.
 */
internal fun taskStatusLabel(status: String): Int = when (status) {
    "completed" -> R.string.task_status_completed
    "failed" -> R.string.task_status_failed
    "processing" -> R.string.task_status_processing
    else -> R.string.task_status_queued
}

/** 87.0 shows as "87", 87.5 as "87.5". */
internal fun formatScore(score: Double): String =
    if (score % 1.0 == 0.0) score.toLong().toString() else score.toString()
