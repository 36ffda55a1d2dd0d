/*
 * Lists the prompt library for a chosen grade, semester and unit, and hosts the add/edit dialog
 * and the delete confirmation. The filter states and a reload counter key one LaunchedEffect. A
 * filter chip tap, or a bump of the counter after a save or delete, therefore reloads the list and
 * cancels any load still running. Row content is drawn by PromptManageItemContent, which gets the
 * editing, showEdit and deleting states and sets them to open the dialogs. The edit dialog reuses
 * the same scope chips as the filter header, bound to its own states.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cn.pelletec.homeworkjudge.ListPage
import cn.pelletec.homeworkjudge.R
import cn.pelletec.homeworkjudge.network.LibraryApiClient
import cn.pelletec.homeworkjudge.network.LibraryModels
import cn.pelletec.homeworkjudge.runPageCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The prompt library, filtered by grade, semester and unit: the teacher's own prompts first, then
 * the system group. Own prompts are added, edited and deleted here. With [onSelect] the page also
 * serves the requirement's choice: a tap returns the prompt, and [selectedOID] is marked.
 */
@Composable
fun PromptManagePage(
    onAuthRequired: () -> Unit,
    onBack: () -> Unit,
    selectedOID: String? = null,
    onSelect: ((LibraryModels.PromptItem?) -> Unit)? = null,
) {
    val context = LocalContext.current
    // Remembered per context so recompositions don't build a new client.
    val client = remember(context) { LibraryApiClient(context) }
    val scope = rememberCoroutineScope()
    // "" and 0 stand for "all" in each filter, as listPrompts takes them.
    val gradeFilter = remember { mutableStateOf("") }
    val semesterFilter = remember { mutableIntStateOf(0) }
    val unitFilter = remember { mutableIntStateOf(0) }
    // Bumped after a save or delete to rerun the load with unchanged filters.
    val reloadTick = remember { mutableIntStateOf(0) }
    // Stays null until the first load finishes, which keeps it distinct from a loaded empty list.
    // It is handed to ListPage as is.
    var prompts by remember { mutableStateOf<List<LibraryModels.PromptItem>?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    // The prompt being edited, or null for a new one. showEdit opens the dialog, since null alone
    // can't tell "closed" from "add".
    val editing = remember { mutableStateOf<LibraryModels.PromptItem?>(null) }
    val showEdit = remember { mutableStateOf(false) }
    // Non-null while the delete confirmation is open for that prompt.
    val deleting = remember { mutableStateOf<LibraryModels.PromptItem?>(null) }
    val listState = rememberLazyListState()

    // A change in any key cancels the running load and starts a new one, so only the latest
    // filters' result is stored.
    LaunchedEffect(gradeFilter.value, semesterFilter.intValue, unitFilter.intValue, reloadTick.intValue) {
        runPageCall(context, onAuthRequired, isLoading) {
            // Loads off the main thread with the current filter values; for example, "", 0 and 0
            // load everything.
            val loaded = withContext(Dispatchers.IO) { loadPrompts(client, gradeFilter.value, semesterFilter.intValue, unitFilter.intValue) }
            // From the top, so a prompt just added (own ones come first) is in view.
            listState.requestScrollToItem(0)
            // The list is ordered by PromptManageSortComparator before being stored, and storing
            // it redraws the list.
            prompts = loaded.sortedWith(PromptManageSortComparator())
        }
    }

    // A non-null copy used for the row count, the keys and the content; it is empty before the
    // first load.
    val list = prompts.orEmpty()
    ListPage(
        title = ComposableSingletonsRequirementUi.promptManageTitle,
        backIcon = ComposableSingletonsRequirementUi.promptManageBackIcon,
        addText = ComposableSingletonsRequirementUi.addPromptText,
        addIcon = ComposableSingletonsRequirementUi.addPromptIcon,
        onBack = onBack,
        onAdd = {
            editing.value = null
            showEdit.value = true
        },
        items = prompts,
        isLoading = isLoading.value,
        emptyItem = ComposableSingletonsRequirementUi.promptEmptyItem,
        listState = listState,
        header = {
            PromptScopeChips(stringResource(R.string.judge_filter_all), gradeFilter, semesterFilter, unitFilter, Modifier.padding(horizontal = 16.dp))
        },
    ) {
        // Rows are keyed by promptListKey, so a reload keeps each prompt's row identity.
        items(
            count = list.size,
            key = { promptListKey(it, list[it]) },
            contentType = PromptManageItemContentType(list),
        ) { index ->
            PromptManageItemContent(index, list, list, editing, showEdit, deleting, selectedOID, onSelect)
        }
    }

    // The dialog is composed only while showEdit is set, so its remembered fields start fresh each
    // time it opens.
    if (showEdit.value) {
        PromptEditDialog(
            initial = editing.value,
            client = client,
            // A new prompt starts in the scope being viewed.
            defaultGrade = gradeFilter.value,
            defaultSemester = semesterFilter.intValue,
            defaultUnit = unitFilter.intValue,
            onAuthRequired = {
                // Closed first so the dialog doesn't stay over the sign-in flow.
                showEdit.value = false
                onAuthRequired()
            },
            onDismiss = { showEdit.value = false },
            onSaved = {
                showEdit.value = false
                reloadTick.intValue++
            },
        )
    }

    // Opens whenever a row sets deleting. The delete itself runs in the page's scope, which
    // outlives the dialog.
    LibraryDeleteDialog(deleting) { target ->
        scope.launch {
            // In the choice, deleting the chosen prompt clears the choice.
            if (onSelect != null) {
                // This call also gets selectedOID and onSelect, which the plain call below
                // doesn't.
                deletePromptAndReload(target, selectedOID, onSelect, onAuthRequired, context, client, reloadTick)
            } else {
                deletePromptAndReload(context, onAuthRequired, client, target, reloadTick)
            }
        }
    }
}

/**
 * The add or edit form for one prompt. When initial is null it creates a new prompt seeded from
 * the given defaults; otherwise the fields start from the prompt.
 */
@Composable
private fun PromptEditDialog(
    initial: LibraryModels.PromptItem?,
    client: LibraryApiClient,
    defaultGrade: String,
    defaultSemester: Int,
    defaultUnit: Int,
    onAuthRequired: () -> Unit,
    onDismiss: () -> Unit,
    onSaved: (LibraryModels.PromptItem) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These states are remembered without keys. They are seeded once per opening and aren't
    // reseeded if initial changes while the dialog is open.
    val title = remember { mutableStateOf(initial?.title.orEmpty()) }
    val content = remember { mutableStateOf(initial?.content.orEmpty()) }
    val gradeLevel = remember { mutableStateOf(initial?.gradeLevel ?: defaultGrade) }
    // An existing prompt without a semester starts at 0, "all", not at the filter's default; the
    // default applies only to a new prompt. So editing a prompt with a null semester while
    // filtering on semester 2 shows "all".
    val semester = remember { mutableIntStateOf(initial?.let { it.semester ?: 0 } ?: defaultSemester) }
    val unit = remember { mutableIntStateOf(initial?.let { it.unit ?: 0 } ?: defaultUnit) }
    // Owned here and passed to LibraryEditDialog, which disables its buttons and outside dismissal
    // while it is set.
    val isSaving = remember { mutableStateOf(false) }
    LibraryEditDialog(
        titleRes = if (initial == null) R.string.prompt_add else R.string.prompt_edit_title,
        name = title,
        nameLabel = ComposableSingletonsRequirementUi.promptTitleLabel,
        content = content,
        contentLabel = ComposableSingletonsRequirementUi.promptContentLabel,
        isSaving = isSaving.value,
        saveLabel = ComposableSingletonsRequirementUi.promptSaveLabel,
        cancelLabel = ComposableSingletonsRequirementUi.promptCancelLabel,
        onDismiss = onDismiss,
        onSave = { scope.launch { runPromptEdit(context, onAuthRequired, client, initial, title, content, gradeLevel, semester, unit, isSaving, onSaved) } },
    ) {
        // These are the same chips as the filter header, but bound to this prompt's own scope and
        // labelled with the scope text for "all".
        PromptScopeChips(stringResource(R.string.prompt_scope_all), gradeLevel, semester, unit)
    }
}

/** Three chip rows: grade (the grade_option texts), semester 1/2 and unit 1..8, each with "all" first. */
@Composable
private fun PromptScopeChips(
    allLabel: String,
    grade: MutableState<String>,
    semester: MutableState<Int>,
    unit: MutableState<Int>,
    modifier: Modifier = Modifier,
) {
    // The empty string comes first as "all"; the other values are the grade labels themselves. The
    // stored and filtered grade is therefore the displayed text.
    val grades = listOf("") + GRADE_OPTIONS.map { stringResource(it) }
    Column(modifier) {
        ScopeChipRow(stringResource(R.string.requirement_grade_field), grades, grade) { it.ifEmpty { allLabel } }
        // 0 is "all"; 1 and 2 get their names from semesterName.
        ScopeChipRow(stringResource(R.string.requirement_semester_section), listOf(0, 1, 2), semester) {
            if (it == 0) allLabel else semesterName(it)
        }
        // Nine chips: 0 for "all", then 1 to 8 through unit_option, so unit 3 formats unit_option
        // with 3.
        ScopeChipRow(stringResource(R.string.requirement_unit_section), (0..8).toList(), unit) {
            if (it == 0) allLabel else stringResource(R.string.unit_option, it)
        }
    }
}

/**
 * One horizontally scrolling row of single-choice chips. A chip is selected when its option equals
 * the state, and tapping the selected chip again leaves it selected.
 */
@Composable
private fun <T> ScopeChipRow(label: String, options: List<T>, selected: MutableState<T>, optionLabel: @Composable (T) -> String) {
    Row(
        Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelLarge)
        options.forEach { option ->
            FilterChip(selected = option == selected.value, onClick = { selected.value = option }, label = { Text(optionLabel(option)) })
        }
    }
}
