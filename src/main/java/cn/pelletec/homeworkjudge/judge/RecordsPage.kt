/*
 * Shows the judging records as a paged list, filtered by a single/batch tab, a search keyword, a
 * status and a date range, and opens a chosen task's result page over it. Every filter edit goes
 * through applyQuery. A change of query or of reloadKey reloads the first page. A collector,
 * restarted for each query, watches the last visible index and fetches later pages into the same
 * rows, hasMore and loadingMore states. Rejudge, delete and batch actions each pass through a
 * ConfirmDialog and then runAction, which bumps reloadKey so the first page is fetched again after
 * an action succeeds.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import cn.pelletec.homeworkjudge.BackScaffold
import cn.pelletec.homeworkjudge.EmptyState
import cn.pelletec.homeworkjudge.R
import cn.pelletec.homeworkjudge.network.TaskApiClient
import cn.pelletec.homeworkjudge.network.TaskModels
import cn.pelletec.homeworkjudge.runPageCall
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The judging records; a task opens its result page over the list. */
@Composable
fun RecordsPage(onAuthRequired: () -> Unit, onBack: () -> Unit) {
    // Holds the task whose result page is open, or null to show only the list. The list stays
    // composed underneath, so its filters and rows survive a visit to a result page.
    var openTask by remember { mutableStateOf<TaskModels.TaskItem?>(null) }
    Box(Modifier.fillMaxSize()) {
        RecordList(onAuthRequired = onAuthRequired, onBack = onBack, onOpenTask = { openTask = it })
        // Drawn after the list inside the Box, so it covers the list. Only the task's taskOID is
        // handed on, and its back clears openTask.
        openTask?.let { TaskResultPage(taskOID = it.taskOID, onAuthRequired = onAuthRequired, onBack = { openTask = null }) }
    }
}

/**
 * Owns all filter, paging and action state of the records screen. query is the filter last applied
 * and drives loading. keyword is the live text of the search box and reaches query only through
 * the search key or the clear button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RecordList(onAuthRequired: () -> Unit, onBack: () -> Unit, onOpenTask: (TaskModels.TaskItem) -> Unit) {
    val context = LocalContext.current
    // One client per Context, kept across recompositions and shared by first-page loads, the page
    // collector and every action.
    val client = remember(context) { TaskApiClient(context) }
    val scope = rememberCoroutineScope()
    // Starts with no filter: single tasks, an empty keyword, any status and no dates.
    var query by remember { mutableStateOf(RecordQuery(batch = false, keyword = "", status = null, startDate = null, endDate = null)) }
    var keyword by remember { mutableStateOf("") }
    // String resource id of the time option last applied, used for the time chip's label; null
    // means no time filter.
    var timeLabel by remember { mutableStateOf<Int?>(null) }
    var showTimeFilter by remember { mutableStateOf(false) }
    // These are kept as MutableState objects rather than delegated vars because the state objects
    // themselves are passed to runPageCall, the collector and the item content.
    val isLoading = remember { mutableStateOf(false) }
    // Bumped after each successful action. Because it is a key of the first-page effect, every
    // bump refetches the first page for the current query.
    var reloadKey by remember { mutableIntStateOf(0) }
    // Null until the first page of the current query arrives, which separates a first load from a
    // list that came back empty.
    val rows = remember { mutableStateOf<List<RecordRow>?>(null) }
    val hasMore = remember { mutableStateOf(false) }
    val loadingMore = remember { mutableStateOf(false) }
    // taskOID of the task being rejudged. Setting it starts the retry effect below, and that run
    // clears it when it ends.
    val retryingTaskOID = remember { mutableStateOf<String?>(null) }
    // Tasks waiting for confirmation; a non-null value shows its ConfirmDialog.
    val confirmRejudgeTask = remember { mutableStateOf<TaskModels.TaskItem?>(null) }
    val confirmDeleteTask = remember { mutableStateOf<TaskModels.TaskItem?>(null) }
    // batchOID of the batch whose operation is running, otherwise null; it is set and cleared
    // around BatchOpRunner.
    val runningBatchOp = remember { mutableStateOf<String?>(null) }
    // Batch operation waiting for confirmation; a non-null value shows its ConfirmDialog.
    val confirmBatchOp = remember { mutableStateOf<BatchOp?>(null) }
    // Shared with the LazyColumn so that the collector can observe which items are visible.
    val listState = rememberLazyListState()

    // A new query starts from an empty list, so no page of the old one is counted as loaded;
    // the same query again keeps the list, as nothing would reload it.
    val applyQuery: (RecordQuery) -> Unit = {
        if (it != query) {
            // Clearing rows makes the list show the loading item instead of the old rows.
            // Resetting hasMore drops the old query's claim that more rows follow.
            rows.value = null
            hasMore.value = false
            query = it
        }
    }

    // Runs an action on a task or batch, then reloads the first page; a failure keeps the list.
    suspend fun runAction(action: suspend (CoroutineScope) -> Unit) {
        // The action runs on IO and gets the withContext scope as its argument. reloadKey is
        // bumped back on the caller's context, and only if the action returned without throwing.
        runPageCall(context, onAuthRequired) {
            withContext(Dispatchers.IO) { action(this) }
            reloadKey++
        }
    }

    // Keyed by both query and reloadKey, so a new query or a bump cancels any first-page load
    // still running and starts again from offset 0. The result replaces rows wholesale, so pages
    // fetched past the first are dropped on reload.
    LaunchedEffect(query, reloadKey) {
        runPageCall(context, onAuthRequired, isLoading) {
            // fetchRows is not a suspend function, so it runs on IO; it asks for PAGE_SIZE rows
            // (20) from offset 0.
            val (firstRows, more) = withContext(Dispatchers.IO) { fetchRows(client, query, 0, PAGE_SIZE) }
            rows.value = firstRows
            hasMore.value = more
        }
    }

    // The collector fetches the next page near the end; it runs on IO as its fetch blocks.
    LaunchedEffect(query) {
        // Keyed by query alone. A reload keeps the running collector, while a new query replaces
        // it with a collector built for that query.
        val collector = TaskRecordCollector(client, query, rows, hasMore, loadingMore)
        withContext(Dispatchers.IO) {
            // Emits the index of the last visible item, or 0 while nothing is laid out.
            // snapshotFlow emits only when that index changes.
            snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }.collect(collector)
        }
    }

    // Read during composition so that the effect below is keyed by the task being retried.
    val retrying = retryingTaskOID.value
    // A new key cancels the previous retry's coroutine, so its finally block runs while
    // retryingTaskOID may already hold the next task.
    LaunchedEffect(retrying) {
        if (retrying == null) return@LaunchedEffect
        try {
            // RetryTaskAction is passed as the suspend action, so the list reloads after a
            // successful retry.
            runAction(RetryTaskAction(client, retrying))
        } finally {
            // A retry of another task tapped meanwhile keeps its own mark.
            if (retryingTaskOID.value == retrying) retryingTaskOID.value = null
        }
    }

    BackScaffold(
        title = ComposableSingletons.JudgeUiKt.recordsTitle,
        backIcon = ComposableSingletons.JudgeUiKt.backIcon,
        onBack = onBack,
    ) { innerPadding ->
        Column(Modifier.fillMaxSize().padding(innerPadding)) {
            // Tab 0 shows single tasks and tab 1 shows batches. Tapping a tab keeps keyword,
            // status and dates and changes only batch.
            PrimaryTabRow(selectedTabIndex = if (query.batch) 1 else 0) {
                listOf(false to R.string.task_mode_single, true to R.string.task_mode_batch).forEach { (batch, labelRes) ->
                    Tab(selected = query.batch == batch, onClick = { applyQuery(query.copy(batch = batch)) }, text = { Text(stringResource(labelRes)) })
                }
            }
            // Typing alone never refetches; query.keyword changes only on the keyboard's search
            // action or the clear button.
            OutlinedTextField(
                value = keyword,
                onValueChange = { keyword = it },
                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, end = 16.dp),
                placeholder = ComposableSingletons.JudgeUiKt.searchPlaceholder,
                leadingIcon = ComposableSingletons.JudgeUiKt.searchIcon,
                trailingIcon = if (keyword.isEmpty()) null else {
                    {
                        // Clears both the box and the applied keyword at once, which refetches
                        // only if a keyword had been applied.
                        IconButton(
                            onClick = {
                                keyword = ""
                                applyQuery(query.copy(keyword = ""))
                            },
                            content = ComposableSingletons.JudgeUiKt.clearSearchIcon,
                        )
                    }
                },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { applyQuery(query.copy(keyword = keyword)) }),
            )
            // Scrolls sideways, so the status chips and the time chip stay on one line on narrow
            // screens.
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(stringResource(R.string.judge_filter_status))
                // One chip per status, where null stands for all statuses. Tapping the chip
                // already selected builds an equal query, which applyQuery ignores.
                STATUS_OPTIONS.forEach { (status, labelRes) ->
                    FilterChip(
                        selected = query.status == status,
                        onClick = { applyQuery(query.copy(status = status)) },
                        label = { Text(stringResource(labelRes)) },
                    )
                }
                // Selected whenever a start date is applied. Tapping it only opens the dialog,
                // which decides the new range.
                FilterChip(
                    selected = query.startDate != null,
                    onClick = { showTimeFilter = true },
                    label = {
                        Text(
                            when (val label = timeLabel) {
                                null -> stringResource(R.string.judge_filter_time)
                                // A picked range shows the applied start and end dates joined by a
                                // tilde instead of a fixed label.
                                R.string.judge_filter_time_custom -> "${query.startDate} ~ ${query.endDate}"
                                else -> stringResource(label)
                            },
                        )
                    },
                    leadingIcon = ComposableSingletons.JudgeUiKt.timeFilterIcon,
                )
            }
            val list = rows.value
            // Rebuilt only when the row list or onOpenTask changes. The state holders passed in
            // are the same remembered objects on every rebuild.
            val itemContent = remember(list, onOpenTask) {
                TaskRecordItemContent(list.orEmpty(), onOpenTask, retryingTaskOID, confirmRejudgeTask, confirmDeleteTask, runningBatchOp, confirmBatchOp)
            }
            LazyColumn(Modifier.fillMaxSize(), state = listState, contentPadding = PaddingValues(16.dp)) {
                // The empty state needs a loaded, empty list and no load in progress, so it does
                // not flash while the first page is on its way.
                if (list != null && list.isEmpty() && !isLoading.value) {
                    item {
                        // When a filter or a non-blank keyword is set, the filtered empty state is
                        // shown in place of the empty-history one.
                        if (query.hasFilters || query.keyword.isNotBlank()) {
                            EmptyState(Icons.Filled.SearchOff, stringResource(R.string.judge_empty_filtered), stringResource(R.string.judge_empty_filtered_hint))
                        } else {
                            EmptyState(Icons.Filled.History, stringResource(R.string.judge_empty), stringResource(R.string.judge_empty_hint))
                        }
                    }
                }
                // Each row's key identifies its item, so items keep their state when pages are
                // appended or the list reloads.
                items(
                    count = list.orEmpty().size,
                    key = ItemKeyAt({ it.key }, list.orEmpty()),
                    contentType = ItemContentTypeAt(NullContentType, list.orEmpty()),
                ) { index ->
                    with(itemContent) { Content(index) }
                }
                // The loading item shows during a query's first load, while rows is still null, or
                // while a later page loads. A reload with rows already present shows none.
                if ((list == null && isLoading.value) || loadingMore.value) {
                    item(content = ComposableSingletons.JudgeUiKt.loadingItem)
                }
            }
        }
    }

    // The dialog gets the applied label and query, so it opens showing what is currently in force.
    if (showTimeFilter) {
        TimeFilterDialog(
            current = timeLabel,
            query = query,
            onDismiss = { showTimeFilter = false },
            onApply = { label, startDate, endDate ->
                showTimeFilter = false
                timeLabel = label
                applyQuery(query.copy(startDate = startDate, endDate = endDate))
            },
        )
    }
    // Confirming a rejudge only sets retryingTaskOID; the retry effect above does the work.
    ConfirmDialog(confirmRejudgeTask, { stringResource(R.string.task_rejudge_confirm) }) { retryingTaskOID.value = it.taskOID }
    // Delete runs in the screen's coroutine scope, not in a keyed effect, so a later tap does not
    // cancel it; the reload follows only on success.
    ConfirmDialog(confirmDeleteTask, { stringResource(R.string.task_delete_confirm) }) { task ->
        scope.launch { runAction(DeleteTaskAction(client, task.taskOID)) }
    }
    // The operation's kind picks the confirmation string and its count fills that string's
    // argument.
    ConfirmDialog(confirmBatchOp, { op -> stringResource(batchConfirmText(op.kind), op.count) }) { op ->
        scope.launch {
            // The batch is marked busy before the call and the mark is cleared in finally, so a
            // failure or cancellation never leaves it marked.
            runningBatchOp.value = op.batchOID
            try {
                runAction(BatchOpRunner(op, client))
            } finally {
                runningBatchOp.value = null
            }
        }
    }
}

/** Asks before an action on [target]'s value; either button clears it, confirm hands the value to [onConfirm]. */
@Composable
private fun <T : Any> ConfirmDialog(target: MutableState<T?>, text: @Composable (T) -> String, onConfirm: (T) -> Unit) {
    // Nothing is shown while the target is null. The value is captured here, so onConfirm still
    // receives it after the target has been cleared.
    val value = target.value ?: return
    // Tapping outside the dialog clears the target, just as the cancel button does.
    AlertDialog(
        onDismissRequest = { target.value = null },
        confirmButton = {
            TextButton(
                onClick = {
                    target.value = null
                    onConfirm(value)
                },
                content = ComposableSingletons.JudgeUiKt.confirmOkLabel,
            )
        },
        dismissButton = { TextButton(onClick = { target.value = null }, content = ComposableSingletons.JudgeUiKt.confirmCancelLabel) },
        text = { Text(text(value)) },
    )
}

/**
 * Maps a batch operation kind to its confirmation string; each string is formatted with the
 * batch's count.
 */
private fun batchConfirmText(kind: BatchOp.Kind): Int = when (kind) {
    BatchOp.Kind.RETRY_ALL -> R.string.task_batch_retry_all_confirm
    BatchOp.Kind.RETRY_FAILED -> R.string.task_batch_retry_failed_confirm
    BatchOp.Kind.DELETE -> R.string.task_batch_delete_confirm
}

/** Today, the last week, the last month or a picked range; done applies it, reset drops the time filter. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TimeFilterDialog(
    current: Int?,
    query: RecordQuery,
    onDismiss: () -> Unit,
    onApply: (label: Int?, startDate: String?, endDate: String?) -> Unit,
) {
    // The dialog's own working choice, seeded from the applied label. Nothing reaches the query
    // until done or reset is tapped.
    var choice by remember { mutableStateOf(current) }
    // Seeded with the applied dates only when the applied label is custom, so pressing done
    // without a new pick keeps those dates.
    var customRange by remember {
        mutableStateOf(if (current == R.string.judge_filter_time_custom) query.startDate to query.endDate else null)
    }
    var showPicker by remember { mutableStateOf(false) }
    // Done turns the choice into dates at tap time: custom uses customRange, a preset calls
    // recentRange, and no choice sends nulls. Reset always sends three nulls, which drops the time
    // filter.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.judge_filter_time_range)) },
        text = {
            Column {
                // Today, week and month select their row directly. Custom opens the range picker
                // and becomes the choice only once a start date is confirmed there.
                TIME_OPTIONS.forEach { labelRes ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable { if (labelRes == R.string.judge_filter_time_custom) showPicker = true else choice = labelRes }
                            .padding(vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // onClick is null, so the whole row handles the tap.
                        RadioButton(selected = choice == labelRes, onClick = null)
                        Spacer(Modifier.width(8.dp))
                        Text(stringResource(labelRes))
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    val range = if (choice == R.string.judge_filter_time_custom) customRange else choice?.let { recentRange(it) }
                    onApply(choice, range?.first, range?.second)
                },
                content = ComposableSingletons.JudgeUiKt.timeFilterDoneLabel,
            )
        },
        dismissButton = { TextButton(onClick = { onApply(null, null, null) }, content = ComposableSingletons.JudgeUiKt.timeFilterResetLabel) },
    )
    if (showPicker) {
        // Remembered only while showPicker is true, so each opening of the picker starts with an
        // empty selection.
        val state = rememberDateRangePickerState()
        DatePickerDialog(
            onDismissRequest = { showPicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        val start = state.selectedStartDateMillis
                        if (start != null) {
                            // The picker's dates are UTC midnights.
                            val format = SimpleDateFormat(DATE_PATTERN, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
                            // The picker's dates are formatted in UTC. A range with no end date
                            // becomes a single day, from start to start.
                            customRange = format.format(start) to format.format(state.selectedEndDateMillis ?: start)
                            // Custom becomes the choice only here, after a start date exists, so
                            // choosing custom always comes with a range.
                            choice = R.string.judge_filter_time_custom
                        }
                        showPicker = false
                    },
                    content = ComposableSingletons.JudgeUiKt.datePickerOkLabel,
                )
            },
            dismissButton = { TextButton(onClick = { showPicker = false }, content = ComposableSingletons.JudgeUiKt.datePickerCancelLabel) },
        ) {
            DateRangePicker(state = state, modifier = Modifier.weight(1f))
        }
    }
}

/** From today, a week (7 days with today) or a month back, to today. */
private fun recentRange(labelRes: Int): Pair<String, String> {
    // Uses the device's default time zone, unlike the picker's UTC formatting, because it starts
    // from the current local time.
    val format = SimpleDateFormat(DATE_PATTERN, Locale.US)
    val calendar = Calendar.getInstance()
    // The end is formatted before the calendar moves, so it is always today.
    val end = format.format(calendar.time)
    when (labelRes) {
        // Minus 6 days, so the range covers 7 days including today: on day 10 of a month it starts
        // on day 4.
        R.string.judge_filter_time_week -> calendar.add(Calendar.DAY_OF_YEAR, -6)
        // Calendar keeps the day of the month and clamps it when the earlier month is shorter, so
        // the 31st moves to that month's last day. Today has no case here, so its start equals its
        // end.
        R.string.judge_filter_time_month -> calendar.add(Calendar.MONTH, -1)
    }
    return format.format(calendar.time) to end
}

/**
 * Status values passed to the page calls, paired with their labels. Null means all statuses and
 * comes first.
 */
private val STATUS_OPTIONS = listOf(
    null to R.string.judge_filter_all,
    "open" to R.string.judge_filter_open,
    "done" to R.string.judge_filter_done,
)

/**
 * Rows of the time dialog, in display order. The custom id is compared against in several places
 * to tell a picked range from a preset.
 */
private val TIME_OPTIONS = listOf(
    R.string.judge_filter_time_today,
    R.string.judge_filter_time_week,
    R.string.judge_filter_time_month,
    R.string.judge_filter_time_custom,
)

/**
 * Rows per request; the first-page load asks for this many from offset 0.
 */
internal const val PAGE_SIZE = 20
/**
 * Format of startDate and endDate, used both for preset ranges and for picked ranges.
 */
private const val DATE_PATTERN = "yyyy-MM-dd"
