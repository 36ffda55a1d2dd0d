package cn.pelletec.homeworkjudge.judge

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import cn.pelletec.homeworkjudge.ListPage
import cn.pelletec.homeworkjudge.R
import cn.pelletec.homeworkjudge.network.LibraryApiClient
import cn.pelletec.homeworkjudge.network.LibraryModels
import cn.pelletec.homeworkjudge.runPageCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The teacher's standard library: lists, adds, edits and deletes standards. With [onSelect] the
 * page also serves the requirement's choice: a tap returns the standard, and [selectedOID] is marked.
 */
@Composable
fun StandardManagePage(
    onAuthRequired: () -> Unit,
    onBack: () -> Unit,
    selectedOID: String? = null,
    onSelect: ((LibraryModels.StandardItem?) -> Unit)? = null,
) {
    val context = LocalContext.current
    val client = remember(context) { LibraryApiClient(context) }
    val scope = rememberCoroutineScope()
    val reloadTick = remember { mutableIntStateOf(0) }
    var standards by remember { mutableStateOf<List<LibraryModels.StandardItem>?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf<LibraryModels.StandardItem?>(null) }
    val showEdit = remember { mutableStateOf(false) }
    val deleting = remember { mutableStateOf<LibraryModels.StandardItem?>(null) }

    LaunchedEffect(reloadTick.intValue) {
        runPageCall(context, onAuthRequired, isLoading) {
            standards = withContext(Dispatchers.IO) { LoadStandardsAction(client)() }
        }
    }

    val list = standards.orEmpty()
    val cell = remember(list, selectedOID, onSelect) { StandardItemCell(list, editing, showEdit, deleting, selectedOID, onSelect) }
    ListPage(
        title = ComposableSingletonsRequirementUi.standardManageTitle,
        backIcon = ComposableSingletonsRequirementUi.standardManageBackIcon,
        addText = ComposableSingletonsRequirementUi.addStandardText,
        addIcon = ComposableSingletonsRequirementUi.addStandardIcon,
        onBack = onBack,
        onAdd = {
            editing.value = null
            showEdit.value = true
        },
        items = standards,
        isLoading = isLoading.value,
        emptyItem = ComposableSingletonsRequirementUi.standardEmptyItem,
    ) {
        items(count = list.size, key = { list[it].standardOID }) { index -> cell(this, index) }
    }

    if (showEdit.value) {
        StandardEditDialog(
            initial = editing.value,
            client = client,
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

    LibraryDeleteDialog(deleting) { target ->
        scope.launch {
            // In the choice, deleting the chosen standard clears the choice.
            if (onSelect != null) {
                deleteStandardAndReload(target, selectedOID, onSelect, onAuthRequired, context, client, reloadTick)
            } else {
                RunStandardDeleteAction(reloadTick, client, target, onAuthRequired, context)()
            }
        }
    }
}

@Composable
private fun StandardEditDialog(
    initial: LibraryModels.StandardItem?,
    client: LibraryApiClient,
    onAuthRequired: () -> Unit,
    onDismiss: () -> Unit,
    onSaved: (LibraryModels.StandardItem) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf(initial?.name.orEmpty()) }
    val content = remember { mutableStateOf(initial?.content.orEmpty()) }
    val isSaving = remember { mutableStateOf(false) }
    LibraryEditDialog(
        titleRes = if (initial == null) R.string.standard_add else R.string.standard_edit_title,
        name = name,
        nameLabel = ComposableSingletonsRequirementUi.standardNameLabel,
        content = content,
        contentLabel = ComposableSingletonsRequirementUi.standardContentLabel,
        isSaving = isSaving.value,
        saveLabel = ComposableSingletonsRequirementUi.standardSaveLabel,
        cancelLabel = ComposableSingletonsRequirementUi.standardCancelLabel,
        onDismiss = onDismiss,
        onSave = { scope.launch { SaveStandardItemAction(isSaving, client, initial, name, content, onSaved, onAuthRequired, context)() } },
    )
}
