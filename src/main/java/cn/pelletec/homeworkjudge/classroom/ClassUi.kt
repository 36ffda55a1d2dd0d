/*
 * Compose screens for browsing grades, then the classes of one grade, then the students of one
 * class, with a way to create a new entry at each level. The three public screens supply their own
 * EduApiClient loader and creator lambdas and string resources to the generic EduListContent.
 * EduListContent owns the list state, pull-to-refresh, the create button and the creation dialog.
 * Loading runs once on first composition and again whenever refreshKey is incremented, which
 * happens on pull-to-refresh or after a successful create. NameCreateDialog runs the submit call
 * in its own coroutine scope and shows any failure inline, except auth failures, which close the
 * dialog and call onAuthRequired.
 */
package cn.pelletec.homeworkjudge.classroom

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import cn.pelletec.homeworkjudge.EmptyState
import cn.pelletec.homeworkjudge.R
import cn.pelletec.homeworkjudge.isAuthError
import cn.pelletec.homeworkjudge.userMessage
import cn.pelletec.homeworkjudge.network.AuthSession
import cn.pelletec.homeworkjudge.network.EduApiClient
import cn.pelletec.homeworkjudge.network.EduModels

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Top-level list of grades; it is the only screen that passes dialogOptions, so its create dialog
 * offers six fixed radio choices instead of a free text field.
 */
@Composable
fun GradeListPage(
    onOpenGrade: (EduModels.Grade) -> Unit,
    onAuthRequired: () -> Unit
) {
    val context = LocalContext.current
    // Remembering the client keyed on context avoids building a new EduApiClient on every
    // recomposition; a new one is made only if the context changes.
    val client = remember(context) { EduApiClient(context) }
    EduListContent(
        load = { client.listGrades() },
        create = { name -> client.createGrade(name) },
        itemName = { it.name },
        onItemClick = onOpenGrade,
        emptyIcon = Icons.Filled.School,
        emptyTextRes = R.string.grade_empty,
        emptyHintRes = R.string.grade_empty_hint,
        fabTextRes = R.string.grade_create,
        dialogTitleRes = R.string.grade_create,
        dialogLabelRes = R.string.grade_name_hint,
        dialogOptions = listOf(
            R.string.grade_option_1,
            R.string.grade_option_2,
            R.string.grade_option_3,
            R.string.grade_option_4,
            R.string.grade_option_5,
            R.string.grade_option_6
        ),
        onAuthRequired = onAuthRequired
    )
}

/**
 * Shows the classes of one grade under a collapsing large top bar, with back handled both by the
 * toolbar arrow and the system back gesture.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClassRoomPanel(
    grade: EduModels.Grade,
    onOpenClass: (EduModels.ClassItem) -> Unit,
    onAuthRequired: () -> Unit,
    onBack: () -> Unit
) {
    // Intercepts system back so it calls the same onBack as the toolbar arrow.
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    val client = remember(context) { EduApiClient(context) }
    // The large top bar collapses as the list scrolls up because the scaffold feeds nested scroll
    // events into this behavior.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            LargeTopAppBar(
                title = { Text(grade.name) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                scrollBehavior = scrollBehavior
            )
        }
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // Keying on gradeOID discards all remembered list state when another grade is shown.
            // Without it the old classes would stay on screen and no reload would happen, because
            // the load effect is keyed only on refreshKey, not on the load lambda.
            key(grade.gradeOID) {
                EduListContent(
                    load = { client.listClasses(grade.gradeOID) },
                    create = { name -> client.createClass(grade.gradeOID, name) },
                    itemName = { it.name },
                    onItemClick = onOpenClass,
                    emptyIcon = Icons.Filled.Groups,
                    emptyTextRes = R.string.class_empty,
                    emptyHintRes = R.string.class_empty_hint,
                    fabTextRes = R.string.class_create,
                    dialogTitleRes = R.string.class_create,
                    dialogLabelRes = R.string.class_name_hint,
                    dialogOptions = null,
                    onAuthRequired = onAuthRequired
                )
            }
        }
    }
}

/**
 * Shows the students of one class, laid out like ClassRoomPanel.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StudentPanel(
    classItem: EduModels.ClassItem,
    onAuthRequired: () -> Unit,
    onBack: () -> Unit
) {
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    val client = remember(context) { EduApiClient(context) }
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            LargeTopAppBar(
                title = { Text(classItem.name) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                scrollBehavior = scrollBehavior
            )
        }
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // Resets list state per class for the same reason as the grade key in ClassRoomPanel.
            key(classItem.classOID) {
                // onItemClick is null here, so student cards are not clickable and show no
                // chevron.
                EduListContent(
                    load = { client.listStudents(classItem.classOID) },
                    create = { name -> client.createStudent(classItem.classOID, name) },
                    itemName = { it.name },
                    onItemClick = null,
                    emptyIcon = Icons.Filled.Person,
                    emptyTextRes = R.string.student_empty,
                    emptyHintRes = R.string.student_empty_hint,
                    fabTextRes = R.string.student_create,
                    dialogTitleRes = R.string.student_create,
                    dialogLabelRes = R.string.student_name_hint,
                    dialogOptions = null,
                    onAuthRequired = onAuthRequired
                )
            }
        }
    }
}

/**
 * Generic list screen shared by grades, classes and students; T is only ever shown through
 * itemName and handed back through onItemClick.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun <T> EduListContent(
    load: suspend () -> List<T>,
    create: suspend (String) -> Unit,
    itemName: (T) -> String,
    onItemClick: ((T) -> Unit)?,
    emptyIcon: ImageVector,
    emptyTextRes: Int,
    emptyHintRes: Int,
    fabTextRes: Int,
    dialogTitleRes: Int,
    dialogLabelRes: Int,
    dialogOptions: List<Int>? = null,
    onAuthRequired: () -> Unit
) {
    val context = LocalContext.current
    // null means no successful load yet, which shows neither cards nor the empty state; an empty
    // list means loaded with nothing in it.
    var items by remember { mutableStateOf<List<T>?>(null) }
    // Each increment restarts the LaunchedEffect below, cancelling any load still in flight and
    // starting a new one.
    var refreshKey by remember { mutableIntStateOf(0) }
    var refreshing by remember { mutableStateOf(false) }
    var showCreate by remember { mutableStateOf(false) }

    LaunchedEffect(refreshKey) {
        refreshing = true
        try {
            // The load runs on the IO dispatcher; items is replaced only on success, so a failed
            // refresh keeps the previously shown list.
            items = withContext(Dispatchers.IO) { load() }
        } catch (cancellation: CancellationException) {
            // Cancellation must propagate instead of being reported to the user
            throw cancellation
        } catch (error: Exception) {
            // An auth error shows the empty state instead of a toast. Other errors toast and leave
            // items unchanged, which after a failed first load is still null, so the list stays
            // blank.
            if (error.isAuthError()) {
                items = emptyList()
            } else {
                Toast.makeText(context, error.userMessage(context), Toast.LENGTH_SHORT).show()
            }
        } finally {
            // The spinner is cleared here even when the load is cancelled by a newer refresh.
            refreshing = false
        }
    }

    // Checks for a stored access token before opening the dialog, so a signed-out user is sent to
    // onAuthRequired instead of typing a name that would be rejected.
    val startCreate = {
        if (AuthSession.getAccessToken(context) == null) {
            onAuthRequired()
        } else {
            showCreate = true
        }
    }

    Box(Modifier.fillMaxSize()) {
        // The indicator follows refreshing, so it also shows during the first load, not only after
        // a pull.
        PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = { refreshKey += 1 },
            modifier = Modifier.fillMaxSize()
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 96.dp)
            ) {
                // Only a loaded, empty list shows the empty state; while items is null this check
                // is false.
                if (items?.isEmpty() == true) {
                    item {
                        EmptyState(emptyIcon, stringResource(emptyTextRes), stringResource(emptyHintRes))
                    }
                }
                // orEmpty renders no cards while items is still null.
                items(items.orEmpty()) { item ->
                    EduListCard(
                        name = itemName(item),
                        onClick = onItemClick?.let { handler -> { handler(item) } }
                    )
                }
            }
        }
        // Placed in the same Box after the refresh area, so it draws on top of the list at the
        // bottom-right corner.
        ExtendedFloatingActionButton(
            text = { Text(stringResource(fabTextRes)) },
            icon = { Icon(Icons.Filled.Add, contentDescription = null) },
            onClick = startCreate,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(16.dp)
        )
    }

    if (showCreate) {
        NameCreateDialog(
            titleRes = dialogTitleRes,
            labelRes = dialogLabelRes,
            options = dialogOptions,
            onDismiss = { showCreate = false },
            onSubmit = { name ->
                try {
                    // On success the dialog closes and refreshKey is bumped, so the list reloads
                    // and shows the new entry.
                    withContext(Dispatchers.IO) { create(name) }
                    showCreate = false
                    refreshKey += 1
                } catch (error: Exception) {
                    // Auth failures close the dialog and route to sign-in. Anything else is
                    // rethrown so that NameCreateDialog's catch shows its message inside the
                    // dialog.
                    if (error.isAuthError()) {
                        showCreate = false
                        onAuthRequired()
                    } else {
                        throw error
                    }
                }
            }
        )
    }
}

/**
 * Picks between two Card overloads because the clickable Card needs a non-null onClick; the
 * chevron appears only on clickable cards.
 */
@Composable
internal fun EduListCard(
    name: String,
    onClick: (() -> Unit)?
) {
    val modifier = Modifier
        .fillMaxWidth()
        .padding(bottom = 12.dp)
    // Shared by both Card branches so the row layout is defined once.
    val content: @Composable () -> Unit = {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 gives the name all width left after the chevron, pushing the chevron to the
            // end.
            Text(name, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            if (onClick != null) {
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
    if (onClick != null) {
        Card(onClick = onClick, modifier = modifier) { content() }
    } else {
        Card(modifier = modifier) { content() }
    }
}

/**
 * Dialog that collects a name, either typed or picked from options, and hands it to onSubmit.
 * Closing the dialog after success is left to onSubmit's caller, since this dialog only clears its
 * busy flag.
 */
@Composable
private fun NameCreateDialog(
    titleRes: Int,
    labelRes: Int,
    options: List<Int>? = null,
    onDismiss: () -> Unit,
    onSubmit: suspend (String) -> Unit
) {
    val context = LocalContext.current
    // The scope is tied to the dialog's composition, so hiding the dialog cancels a submit still
    // running.
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf("") }
    var submitting by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Tapping outside or pressing back does nothing while a submit is running; the cancel button
    // is disabled then as well.
    val dismissIfIdle = {
        if (!submitting) onDismiss()
    }
    // Clears the previous error, then runs onSubmit; any exception it throws becomes the inline
    // message.
    val submit: () -> Unit = {
        scope.launch {
            submitting = true
            error = null
            try {
                onSubmit(name)
            } catch (exception: Exception) {
                error = exception.userMessage(context)
            } finally {
                // Re-enables the inputs whether the submit succeeded, failed or was cancelled.
                submitting = false
            }
        }
    }

    val textField: @Composable () -> Unit = {
        OutlinedTextField(
            value = name,
            onValueChange = {
                name = it.take(32)
            },
            enabled = !submitting,
            singleLine = true,
            label = { Text(stringResource(labelRes)) }
        )
    }
    AlertDialog(
        onDismissRequest = dismissIfIdle,
        confirmButton = {
            TextButton(onClick = submit, enabled = name.isNotBlank() && !submitting) {
                Text(stringResource(R.string.common_ok))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !submitting) {
                Text(stringResource(R.string.common_cancel))
            }
        },
        title = { Text(stringResource(titleRes)) },
        text = {
            Column {
                // A null options list means free text; otherwise only the listed choices can be
                // entered.
                if (options == null) {
                    textField()
                } else {
                    options.forEach { optionRes ->
                        val option = stringResource(optionRes)
                        // The whole row is the tap target, and picking it stores the option's
                        // displayed text as name, so that localized string is what gets submitted.
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable(enabled = !submitting) { name = option }
                                .padding(vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // onClick is null because the row handles clicks; selection is derived
                            // by comparing name to this option's text.
                            RadioButton(
                                selected = name == option,
                                onClick = null
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(option)
                        }
                    }
                }
                // The error from the last failed submit sits under the input until the next submit
                // clears it.
                error?.let {
                    Text(
                        it,
                        Modifier.padding(top = 8.dp),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    )
}
