/*
 * Builds the judge settings screen, a form for side-comment focus, evaluation dimensions and score
 * system that is loaded through fetchJudgeSettings and saved through saveJudgeSettings, with two
 * manage pages stacked over it. JudgeSettingsPanel owns the two visibility flags: it gives the
 * form callbacks that set them, and gives each manage page a back callback that clears its own
 * flag. The form keeps its choices in local Compose state, fills them once on first composition,
 * and on save copies them into a SettingsModels.JudgeSettings sent on the IO dispatcher. An auth
 * failure from either call goes to onAuthRequired, and any other failure shows a toast.
 */
package cn.pelletec.homeworkjudge.judge

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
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
import cn.pelletec.homeworkjudge.network.SettingsApiClient
import cn.pelletec.homeworkjudge.network.SettingsModels
import cn.pelletec.homeworkjudge.userMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun JudgeSettingsPanel(onAuthRequired: () -> Unit, onBack: () -> Unit) {
    // Both flags start false, so only the main form shows at first; they are remembered, so they
    // survive recomposition but reset when the panel leaves the composition.
    var showPromptManage by remember { mutableStateOf(false) }
    var showStandardManage by remember { mutableStateOf(false) }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // 一级页在底层，两个二级页从右侧滑入覆盖其上，返回时再滑出。
        JudgeSettingsPage(
            onAuthRequired = onAuthRequired,
            onBack = onBack,
            onOpenPromptManage = { showPromptManage = true },
            onOpenStandardManage = { showStandardManage = true },
        )
        // The lambda gets the page's full width, so the page starts and ends fully off the right
        // edge; the standard page is declared later, so it is drawn above the prompt page if both
        // flags are true.
        AnimatedVisibility(
            visible = showPromptManage,
            enter = slideInHorizontally { it },
            exit = slideOutHorizontally { it },
        ) {
            PromptManagePage(
                onAuthRequired = onAuthRequired,
                onBack = { showPromptManage = false },
            )
        }
        AnimatedVisibility(
            visible = showStandardManage,
            enter = slideInHorizontally { it },
            exit = slideOutHorizontally { it },
        ) {
            StandardManagePage(
                onAuthRequired = onAuthRequired,
                onBack = { showStandardManage = false },
            )
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
private fun JudgeSettingsPage(
    onAuthRequired: () -> Unit,
    onBack: () -> Unit,
    onOpenPromptManage: () -> Unit,
    onOpenStandardManage: () -> Unit,
) {
    // System back calls the same onBack as the toolbar arrow.
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    // Keyed on context, so a new client is built only when the context changes, not on every
    // recomposition.
    val client = remember(context) { SettingsApiClient(context) }
    val scope = rememberCoroutineScope()
    // These are the defaults, kept until loading finishes and whenever the server leaves a field
    // out: focus {"all"}, all eight dimensions, and the first score system, "hundred".
    var sideCommentFocus by remember { mutableStateOf(setOf(FOCUS_ALL)) }
    var dimensions by remember { mutableStateOf(DIMENSION_OPTIONS.map { it.first }.toSet()) }
    var scoreSystem by remember { mutableStateOf(SCORE_SYSTEM_OPTIONS.first().first) }
    var isLoading by remember { mutableStateOf(true) }
    var isSaving by remember { mutableStateOf(false) }

    // The Unit key runs the load once when the page enters composition; later recompositions do
    // not fetch again.
    LaunchedEffect(Unit) {
        try {
            val judge = withContext(Dispatchers.IO) { fetchJudgeSettings(client) }.judge
            if (judge != null) {
                // A field overrides its default only when it is non-empty or non-blank. For
                // example, a server dimensions list of [] leaves all eight dimensions selected.
                judge.sideCommentFocus?.takeIf { it.isNotEmpty() }?.let { sideCommentFocus = it.toSet() }
                judge.dimensions?.takeIf { it.isNotEmpty() }?.let { dimensions = it.toSet() }
                judge.scoreSystem?.takeIf { it.isNotBlank() }?.let { scoreSystem = it }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that leaving the screen mid-load ends the coroutine
            // instead of being shown as an error toast or auth redirect.
            throw e
        } catch (e: Exception) {
            if (e.isAuthError()) onAuthRequired() else Toast.makeText(context, e.userMessage(context), Toast.LENGTH_SHORT).show()
        } finally {
            // Runs on success, failure and cancellation alike, so after a failed load the form
            // still appears with its defaults.
            isLoading = false
        }
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.judge_settings_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack, enabled = !isSaving) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
                    }
                },
            )
        },
    ) { innerPadding ->
        if (isLoading) {
            Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            // Ends the content lambda early so the form is not built while loading.
            return@Scaffold
        }

        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(innerPadding)
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            SettingSectionTitle(stringResource(R.string.judge_settings_side_focus))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // "all" is exclusive with the specific focuses, and the set is never left empty.
                FOCUS_OPTIONS.forEach { (value, labelRes) ->
                    FilterChip(
                        selected = value in sideCommentFocus,
                        onClick = {
                            sideCommentFocus = when {
                                // Tracing clicks from {all}: praise gives {praise}, then typo
                                // gives {praise, typo}. Tapping praise and then typo again empties
                                // the set, which falls back to {all}. Selecting all three specific
                                // chips does not collapse them into "all".
                                value == FOCUS_ALL -> setOf(FOCUS_ALL)
                                value in sideCommentFocus -> (sideCommentFocus - value).ifEmpty { setOf(FOCUS_ALL) }
                                else -> (sideCommentFocus - FOCUS_ALL) + value
                            }
                        },
                        label = { Text(stringResource(labelRes)) },
                        enabled = !isSaving,
                    )
                }
            }

            SettingSectionTitle(stringResource(R.string.judge_settings_dimensions))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Tapping a chip toggles its dimension, except that the last selected one cannot
                // be removed. The tap is ignored, so at least one dimension is always sent.
                DIMENSION_OPTIONS.forEach { (value, labelRes) ->
                    FilterChip(
                        selected = value in dimensions,
                        onClick = { dimensions = if (value in dimensions) { if (dimensions.size > 1) dimensions - value else dimensions } else dimensions + value },
                        label = { Text(stringResource(labelRes)) },
                        enabled = !isSaving,
                    )
                }
            }

            SettingSectionTitle(stringResource(R.string.judge_settings_score_system))
            // Every row sets a single string, so exactly one score system is selected at a time.
            SCORE_SYSTEM_OPTIONS.forEach { (value, labelRes) ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable(enabled = !isSaving) { scoreSystem = value }
                        .padding(vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // onClick is null so the whole row, through its clickable, takes the tap; the
                    // radio only shows the state, and taps are ignored while saving.
                    RadioButton(selected = scoreSystem == value, onClick = null)
                    Spacer(Modifier.width(8.dp))
                    Text(stringResource(labelRes))
                }
            }

            Spacer(Modifier.height(8.dp))
            // These rows stay clickable while a save is running, unlike the other controls.
            ManageEntryRow(stringResource(R.string.prompt_manage_title), onOpenPromptManage)
            ManageEntryRow(stringResource(R.string.standard_manage_title), onOpenStandardManage)

            Spacer(Modifier.height(32.dp))
            Button(
                onClick = {
                    scope.launch {
                        // Guards against a second launch that is queued before the button's
                        // enabled flag has recomposed to false.
                        if (isSaving) return@launch
                        isSaving = true
                        // The state is copied before the IO call so the request reflects the
                        // values at the moment of the tap.
                        val requestFocus = sideCommentFocus
                        val requestDimensions = dimensions
                        val requestScoreSystem = scoreSystem
                        try {
                            withContext(Dispatchers.IO) {
                                // Runs on the IO dispatcher; the toast, onBack and state writes
                                // after it run back in the composition's scope.
                                saveJudgeSettings(
                                    client,
                                    SettingsModels.JudgeSettings().apply {
                                        this.sideCommentFocus = requestFocus.toList()
                                        this.dimensions = requestDimensions.toList()
                                        this.scoreSystem = requestScoreSystem
                                    },
                                )
                            }
                            Toast.makeText(context, context.getString(R.string.settings_saved), Toast.LENGTH_SHORT).show()
                            // The page closes only after a successful save; on failure it stays
                            // open with the user's edits intact.
                            onBack()
                        } catch (e: CancellationException) {
                            // As in the load, cancellation passes through so that leaving the
                            // screen does not produce a toast.
                            throw e
                        } catch (e: Exception) {
                            if (e.isAuthError()) onAuthRequired() else Toast.makeText(context, e.userMessage(context), Toast.LENGTH_SHORT).show()
                        } finally {
                            // Re-enables the controls after either outcome.
                            isSaving = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                enabled = !isSaving,
                shape = RoundedCornerShape(26.dp),
            ) {
                // The spinner replaces the label while saving; onPrimary keeps it visible against
                // the button fill.
                if (isSaving) {
                    CircularProgressIndicator(Modifier.size(24.dp), color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
                } else {
                    Text(stringResource(R.string.common_save))
                }
            }
            Spacer(Modifier.height(40.dp))
        }
    }
}

/**
 * Gives section headings one shared style: primary colour and titleSmall, with more space above
 * than below.
 */
@Composable
fun SettingSectionTitle(text: String) {
    Text(text, Modifier.padding(top = 16.dp, bottom = 8.dp), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleSmall)
}

@Composable
private fun ManageEntryRow(title: String, onClick: () -> Unit) {
    // The whole row is the tap target; the label takes the remaining width, which pushes the arrow
    // to the end.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The arrow icon has a null content description, so the title text is what describes the
        // row.
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Each pair maps the value kept in state and sent to the server to the label shown on its chip;
 * the order here is the chip order.
 */
internal val FOCUS_OPTIONS = listOf(
    FOCUS_ALL to R.string.side_focus_all,
    "praise" to R.string.side_focus_praise,
    "critique" to R.string.side_focus_critique,
    "typo" to R.string.side_focus_typo,
)

/**
 * The Chinese strings are the values stored in state and sent in JudgeSettings.dimensions; the
 * resource ids are used only for the labels.
 */
internal val DIMENSION_OPTIONS = listOf(
    "中心" to R.string.judge_dim_center,
    "内容" to R.string.judge_dim_content,
    "审题" to R.string.judge_dim_topic,
    "思想" to R.string.judge_dim_thought,
    "情感" to R.string.judge_dim_emotion,
    "文体" to R.string.judge_dim_style,
    "结构" to R.string.judge_dim_structure,
    "语言" to R.string.judge_dim_language,
)

/**
 * The first entry, "hundred", is the default before loading and whenever the server leaves
 * scoreSystem blank.
 */
private val SCORE_SYSTEM_OPTIONS = listOf(
    "hundred" to R.string.score_system_hundred,
    "letter" to R.string.score_system_letter,
    "level" to R.string.score_system_level,
)

/**
 * Used both as a chip value and as the fallback focus set, so the selection logic above compares
 * against this exact string.
 */
private const val FOCUS_ALL = "all"
