/*
 * Lets the teacher choose what an exported report contains and how it reads, loading the stored
 * export settings once and saving them back on demand. One mutable ExportSettings object sits in a
 * never-equal state, and every switch row and option chip writes into it through the shared update
 * lambda, which is what makes Compose redraw. The three tables at the bottom drive the form: each
 * ExportSwitch or ExportChoice pairs a label resource with the object's getter and setter, so
 * adding a row means adding a table entry. While loading only a spinner shows, and while saving
 * every control and the back action are disabled.
 */
package cn.pelletec.homeworkjudge.judge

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import cn.pelletec.homeworkjudge.BackScaffold
import cn.pelletec.homeworkjudge.R
import cn.pelletec.homeworkjudge.network.SettingsApiClient
import cn.pelletec.homeworkjudge.network.SettingsModels.ExportSettings
import cn.pelletec.homeworkjudge.runPageCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** What an exported report holds: a switch per part, the overall style, side-comment type and font. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ExportSettingsPage(onAuthRequired: () -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    // Keyed on the context, so the client is rebuilt only when the context changes, not on each
    // recomposition.
    val client = remember(context) { SettingsApiClient(context) }
    val scope = rememberCoroutineScope()
    // The settings object is changed in place; never-equal makes each reassignment recompose.
    val settings = remember { mutableStateOf(ExportSettings(), neverEqualPolicy()) }
    // Set while a save runs. It disables every row, every chip, the save button and back, and
    // swaps the button label for a spinner.
    val isSaving = remember { mutableStateOf(false) }
    // Starts true so the first frame shows the spinner rather than the default ExportSettings
    // before the stored ones arrive.
    val isLoading = remember { mutableStateOf(true) }
    // Runs a setter lambda on the current object via apply, which returns that same object, and
    // assigns it back. For example, turning on the essay-grid row calls setEssayGrid with true on
    // the object and reassigns it. The never-equal policy turns that into a recomposition although
    // the reference is unchanged.
    val update: (ExportSettings.() -> Unit) -> Unit = { change -> settings.value = settings.value.apply(change) }

    // Keyed on Unit, so the load runs once when the page enters composition, not on later
    // recompositions.
    LaunchedEffect(Unit) {
        runPageCall(context, onAuthRequired, isLoading) {
            // The fetch runs off the main thread. When the response carries no export object, the
            // defaults built by ExportSettings() stay in place.
            withContext(Dispatchers.IO) { loadExportSettings(client) }.export?.let { settings.value = it }
        }
    }

    // Back is disabled while isSaving is set, the same flag that disables the form.
    BackScaffold(
        title = { Text(stringResource(R.string.export_settings_title)) },
        backIcon = ComposableSingletons.JudgeUiKt.backIcon,
        onBack = onBack,
        backEnabled = !isSaving.value,
    ) { innerPadding ->
        if (isLoading.value) {
            Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            // Leaves the content lambda early, so the form below is not composed until loading
            // ends.
            return@BackScaffold
        }
        // Read once per composition so every row and chip below reads from the same object.
        val current = settings.value
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(innerPadding)
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            SettingSectionTitle(stringResource(R.string.export_content_section))
            // Each row takes its current value from its getter and writes through update; the list
            // order is the on-screen order.
            CONTENT_SWITCHES.forEach { SwitchRow(it, it.get(current), !isSaving.value, update) }
            SettingSectionTitle(stringResource(R.string.export_score_section))
            SCORE_SWITCHES.forEach { SwitchRow(it, it.get(current), !isSaving.value, update) }
            // Each choice gets its own titled section. A chip is selected when the stored string
            // equals its value, so a stored overall style of "strict" marks the fourth chip, and a
            // stored value not among the options marks none.
            CHOICES.forEach { choice ->
                SettingSectionTitle(stringResource(choice.titleRes))
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    choice.options.forEach { (value, labelRes) ->
                        FilterChip(
                            selected = choice.get(current) == value,
                            onClick = { update { choice.set(this, value) } },
                            label = { Text(stringResource(labelRes)) },
                            enabled = !isSaving.value,
                        )
                    }
                }
            }
            Spacer(Modifier.height(32.dp))
            // The button is disabled while saving, and the isSaving check inside the coroutine
            // also drops a click queued before the disabled state took effect. runExportSave gets
            // the whole settings state, not the current snapshot.
            Button(
                onClick = { scope.launch { if (!isSaving.value) runExportSave(context, onBack, onAuthRequired, isSaving, client, settings) } },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                enabled = !isSaving.value,
                shape = RoundedCornerShape(26.dp),
            ) {
                // During a save the spinner takes the label's place, drawn in onPrimary so it
                // shows against the button's fill.
                if (isSaving.value) {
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
 * Draws one labelled switch bound to an ExportSwitch entry, with the whole row as the touch
 * target.
 */
@Composable
private fun SwitchRow(switch: ExportSwitch, checked: Boolean, enabled: Boolean, update: (ExportSettings.() -> Unit) -> Unit) {
    // The toggleable modifier on the row handles the tap and reports the switch role. It passes
    // the new value to update through the entry's setter.
    Row(
        Modifier
            .fillMaxWidth()
            .toggleable(value = checked, enabled = enabled, role = Role.Switch) { on -> update { switch.set(this, on) } }
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(stringResource(switch.labelRes), Modifier.weight(1f))
        // onCheckedChange is null, so the switch itself takes no clicks and only draws the state;
        // the row's toggleable is the single handler.
        Switch(checked = checked, onCheckedChange = null, enabled = enabled)
    }
}

/**
 * A boolean field of ExportSettings: its label resource plus its getter and setter, taken as
 * function references.
 */
private class ExportSwitch(val labelRes: Int, val get: (ExportSettings) -> Boolean, val set: (ExportSettings, Boolean) -> Unit)

/**
 * A string field picked from a fixed set. Each option pairs the string stored in ExportSettings
 * with its chip label resource.
 */
private class ExportChoice(
    val titleRes: Int,
    val options: List<Pair<String, Int>>,
    val get: (ExportSettings) -> String,
    val set: (ExportSettings, String) -> Unit,
)

/**
 * The report parts, in the order they appear under the content section.
 */
private val CONTENT_SWITCHES = listOf(
    ExportSwitch(R.string.export_submit_time, ExportSettings::isSubmitTime, ExportSettings::setSubmitTime),
    ExportSwitch(R.string.export_essay_grid, ExportSettings::isEssayGrid, ExportSettings::setEssayGrid),
    ExportSwitch(R.string.export_dimension_comments, ExportSettings::isDimensionComments, ExportSettings::setDimensionComments),
    ExportSwitch(R.string.export_evaluation_points, ExportSettings::isEvaluationPoints, ExportSettings::setEvaluationPoints),
    ExportSwitch(R.string.export_paragraph_comments, ExportSettings::isParagraphComments, ExportSettings::setParagraphComments),
    ExportSwitch(R.string.export_deep_questions, ExportSettings::isDeepQuestions, ExportSettings::setDeepQuestions),
    ExportSwitch(R.string.export_content_suggestion, ExportSettings::isContentSuggestion, ExportSettings::setContentSuggestion),
    ExportSwitch(R.string.export_topic_suggestion, ExportSettings::isTopicSuggestion, ExportSettings::setTopicSuggestion),
    ExportSwitch(R.string.export_idea_suggestion, ExportSettings::isIdeaSuggestion, ExportSettings::setIdeaSuggestion),
    ExportSwitch(R.string.export_structure_suggestion, ExportSettings::isStructureSuggestion, ExportSettings::setStructureSuggestion),
    ExportSwitch(R.string.export_upgrade_group, ExportSettings::isUpgradeGroup, ExportSettings::setUpgradeGroup),
    ExportSwitch(R.string.export_sub_upgrade_article, ExportSettings::isSubUpgradeArticle, ExportSettings::setSubUpgradeArticle),
    ExportSwitch(R.string.export_sub_polish_article, ExportSettings::isSubPolishArticle, ExportSettings::setSubPolishArticle),
    ExportSwitch(R.string.export_sub_compare, ExportSettings::isSubCompare, ExportSettings::setSubCompare),
    ExportSwitch(R.string.export_polish_plain_group, ExportSettings::isPolishPlainGroup, ExportSettings::setPolishPlainGroup),
    ExportSwitch(R.string.export_polish_standard_group, ExportSettings::isPolishStandardGroup, ExportSettings::setPolishStandardGroup),
    ExportSwitch(R.string.export_polish_ornate_group, ExportSettings::isPolishOrnateGroup, ExportSettings::setPolishOrnateGroup),
    ExportSwitch(R.string.export_second_draft_compare, ExportSettings::isSecondDraftCompare, ExportSettings::setSecondDraftCompare),
    ExportSwitch(R.string.export_second_draft_images, ExportSettings::isSecondDraftImages, ExportSettings::setSecondDraftImages),
)

/**
 * Whether the score and the level appear, shown under the score section.
 */
private val SCORE_SWITCHES = listOf(
    ExportSwitch(R.string.export_show_score, ExportSettings::isShowScore, ExportSettings::setShowScore),
    ExportSwitch(R.string.export_show_level, ExportSettings::isShowLevel, ExportSettings::setShowLevel),
)

/**
 * Each entry becomes its own titled chip section, in this order. The first string of each pair is
 * the stored value, compared with the getter's result to mark the selected chip.
 */
private val CHOICES = listOf(
    ExportChoice(
        R.string.export_overall_style,
        listOf(
            "affirm" to R.string.overall_style_affirm,
            "encourage" to R.string.overall_style_encourage,
            "guided" to R.string.overall_style_guided,
            "strict" to R.string.overall_style_strict,
        ),
        ExportSettings::getOverallStyle,
        ExportSettings::setOverallStyle,
    ),
    ExportChoice(
        R.string.export_side_comment_type,
        listOf("concise" to R.string.side_comment_concise, "detailed" to R.string.side_comment_detailed),
        ExportSettings::getSideCommentType,
        ExportSettings::setSideCommentType,
    ),
    ExportChoice(
        R.string.export_report_font,
        listOf("handwriting" to R.string.font_handwriting, "heiti" to R.string.font_heiti),
        ExportSettings::getReportFont,
        ExportSettings::setReportFont,
    ),
)
