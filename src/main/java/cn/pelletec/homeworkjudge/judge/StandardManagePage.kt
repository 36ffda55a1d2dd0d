package cn.pelletec.homeworkjudge.judge

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import cn.pelletec.homeworkjudge.R
import cn.pelletec.homeworkjudge.isAuthError
import cn.pelletec.homeworkjudge.network.LibraryApiClient
import cn.pelletec.homeworkjudge.network.LibraryModels
import cn.pelletec.homeworkjudge.userMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The teacher's standard library: lists, adds, edits and deletes standards. With [onSelect] the
 * page also serves the requirement's choice: a tap returns the standard, and [selectedOID] is marked.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StandardManagePage(
    onAuthRequired: () -> Unit,
    onBack: () -> Unit,
    selectedOID: String? = null,
    onSelect: ((LibraryModels.StandardItem?) -> Unit)? = null,
) {
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    val client = remember(context) { LibraryApiClient(context) }
    val scope = rememberCoroutineScope()
    val reloadTick = remember { mutableIntStateOf(0) }
    var standards by remember { mutableStateOf<List<LibraryModels.StandardItem>?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf<LibraryModels.StandardItem?>(null) }
    val showEdit = remember { mutableStateOf(false) }
    val deleting = remember { mutableStateOf<LibraryModels.StandardItem?>(null) }

    LaunchedEffect(reloadTick.intValue) {
        isLoading = true
        try {
            standards = withContext(Dispatchers.IO) { LoadStandardsAction(client)() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (e.isAuthError()) onAuthRequired() else Toast.makeText(context, e.userMessage(context), Toast.LENGTH_SHORT).show()
        } finally {
            isLoading = false
        }
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = ComposableSingletonsRequirementUi.`lambda$2064394280`,
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsRequirementUi.`lambda$809439432`) },
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                text = ComposableSingletonsRequirementUi.`lambda$_1334199059`,
                icon = ComposableSingletonsRequirementUi.`lambda$_2008265844`,
                onClick = {
                    editing.value = null
                    showEdit.value = true
                },
            )
        },
    ) { innerPadding ->
        val list = standards.orEmpty()
        val cell = remember(list, selectedOID, onSelect) { StandardItemCell(list, editing, showEdit, deleting, selectedOID, onSelect) }
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 96.dp),
        ) {
            if (isLoading && standards == null) {
                item { Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() } }
            }
            if (standards?.isEmpty() == true) {
                item(content = ComposableSingletonsRequirementUi.`lambda$_75816599`)
            }
            items(count = list.size, key = { list[it].standardOID }) { index -> cell(this, index) }
        }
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

    deleting.value?.let { target ->
        AlertDialog(
            onDismissRequest = { deleting.value = null },
            text = ComposableSingletonsRequirementUi.`lambda$_1356715103`,
            confirmButton = {
                TextButton(
                    onClick = {
                        deleting.value = null
                        scope.launch {
                            // In the choice, deleting the chosen standard clears the choice.
                            if (onSelect != null) {
                                deleteStandardAndReload(target, selectedOID, onSelect, onAuthRequired, context, client, reloadTick)
                            } else {
                                RunStandardDeleteAction(reloadTick, client, target, onAuthRequired, context)()
                            }
                        }
                    },
                    content = ComposableSingletonsRequirementUi.`lambda$_113717975`,
                )
            },
            dismissButton = { TextButton(onClick = { deleting.value = null }, content = ComposableSingletonsRequirementUi.`lambda$833319911`) },
        )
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
    AlertDialog(
        onDismissRequest = { if (!isSaving.value) onDismiss() },
        title = { Text(stringResource(if (initial == null) R.string.standard_add else R.string.standard_edit_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = name.value,
                    onValueChange = { name.value = it },
                    label = ComposableSingletonsRequirementUi.`lambda$1411641366`,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = content.value,
                    onValueChange = { content.value = it },
                    label = ComposableSingletonsRequirementUi.`lambda$467828045`,
                    minLines = 3,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = { scope.launch { SaveStandardItemAction(isSaving, client, initial, name, content, onSaved, onAuthRequired, context)() } },
                enabled = !isSaving.value,
                content = ComposableSingletonsRequirementUi.`lambda$1748375483`,
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !isSaving.value, content = ComposableSingletonsRequirementUi.`lambda$917721849`) },
    )
}
