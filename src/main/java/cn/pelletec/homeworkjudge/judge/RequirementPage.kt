/*
 * Edits a task's essay requirement as a form held in local state, seeded once from initial. While
 * a prompt or a standard is being picked, the matching library page replaces the form, and its
 * choice is written back before the form returns. Done builds a RequirementDraft from every field,
 * and the clear action hands null to onDone. In the chip groups, tapping the chosen option clears
 * it; the unit is picked in a dialog.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cn.pelletec.homeworkjudge.R
import cn.pelletec.homeworkjudge.ScrollingBackScaffold

/**
 * Type values stored in the draft, paired with their labels. The first one, free, is the default
 * for a new requirement.
 */
private val REQUIREMENT_TYPES = listOf(
    "free" to R.string.requirement_type_free,
    "semi" to R.string.requirement_type_semi,
    "titled" to R.string.requirement_type_titled,
    "unit" to R.string.requirement_type_unit,
)
/**
 * Grade labels. The form stores the chosen label string itself as gradeLevel, not its index or
 * resource id.
 */
internal val GRADE_OPTIONS = listOf(
    R.string.grade_option_1, R.string.grade_option_2, R.string.grade_option_3,
    R.string.grade_option_4, R.string.grade_option_5, R.string.grade_option_6,
)
/**
 * Units offered in the unit dialog, 1 through 8 inclusive.
 */
private val UNIT_OPTIONS = 1..8
/**
 * Word limits offered as chips.
 */
private val WORD_LIMIT_OPTIONS = listOf(300, 400, 500, 600, 800)

/**
 * Finds the label for a stored type. A type that is not in REQUIREMENT_TYPES makes first throw
 * NoSuchElementException.
 */
internal fun requirementTypeLabel(type: String): Int = REQUIREMENT_TYPES.first { it.first == type }.second

/**
 * Which library page currently replaces the form.
 */
private enum class Picking { PROMPT, STANDARD }

/**
 * The essay requirement of a task: [onDone] gives the draft, or null when it is cleared. A unit
 * essay takes its prompt from the prompt library; the others have their own title, content and
 * images. The standard comes from the standard library.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun RequirementPage(
    initial: RequirementDraft?,
    onAuthRequired: () -> Unit,
    onBack: () -> Unit,
    onDone: (RequirementDraft?) -> Unit,
) {
    // Every field is remembered without keys, so a later change of initial does not reset the
    // form.
    var type by remember { mutableStateOf(initial?.type ?: REQUIREMENT_TYPES.first().first) }
    var gradeLevel by remember { mutableStateOf(initial?.gradeLevel) }
    var semester by remember { mutableStateOf(initial?.semester) }
    var unit by remember { mutableStateOf(initial?.unit) }
    var prompt by remember { mutableStateOf(initial?.prompt) }
    var title by remember { mutableStateOf(initial?.title ?: "") }
    var content by remember { mutableStateOf(initial?.content ?: "") }
    var images by remember { mutableStateOf(initial?.images ?: emptyList()) }
    var wordLimit by remember { mutableStateOf(initial?.wordLimit) }
    var standard by remember { mutableStateOf(initial?.standard) }
    // Null shows the form; any other value shows that library page instead.
    var picking by remember { mutableStateOf<Picking?>(null) }
    // True while the unit dialog is shown over the form.
    var pickingUnit by remember { mutableStateOf(false) }
    // New picks are appended to the existing images. A cancelled pick returns an empty list and
    // adds nothing, and an image picked twice appears twice.
    val pickImages = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { images = images + it }

    when (picking) {
        // Back leaves the prompt unchanged, while a choice replaces it and returns to the form.
        // The current promptOID, or null, is passed to the page.
        Picking.PROMPT -> PromptManagePage(onAuthRequired, onBack = { picking = null }, prompt?.promptOID) {
            prompt = it
            picking = null
        }
        // Works like the prompt picker: back keeps the standard, and a choice replaces it. The
        // current standardOID, or null, is passed to the page.
        Picking.STANDARD -> StandardManagePage(onAuthRequired, onBack = { picking = null }, standard?.standardOID) {
            standard = it
            picking = null
        }
        null -> {}
    }
    // Stops here while a library page is shown, so neither the form nor the unit dialog is
    // composed. The state above is still remembered, so it is intact on return.
    if (picking != null) return
    ScrollingBackScaffold(
        title = ComposableSingletonsRequirementUi.requirementTitle,
        backIcon = ComposableSingletonsRequirementUi.requirementBackIcon,
        onBack = onBack,
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        spacing = 8.dp,
        actions = { TextButton(onClick = { onDone(null) }) { Text(stringResource(R.string.requirement_clear)) } },
    ) {
        // Switching type keeps every field, including the ones that only the other types show.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            REQUIREMENT_TYPES.forEach { (value, label) ->
                FilterChip(selected = type == value, onClick = { type = value }, label = { Text(stringResource(label)) })
            }
        }
        // Grade options are already strings, so each label is the option itself.
        ToggleChips(stringResource(R.string.requirement_grade_section), GRADE_OPTIONS.map { stringResource(it) }, gradeLevel, { gradeLevel = it }) { it }
        // Semester is 1 or 2, with its name taken from semesterName.
        ToggleChips(stringResource(R.string.requirement_semester_section), listOf(1, 2), semester, { semester = it }) { semesterName(it) }
        // Only the unit type shows unit and prompt; the other types show title, content and
        // images. Hidden fields are not cleared, so the draft built on done still carries them.
        if (type == "unit") {
            PickRow(
                label = stringResource(R.string.requirement_unit_section),
                value = unit?.let { stringResource(R.string.requirement_unit_value, it) } ?: stringResource(R.string.requirement_unit_unset),
                onClick = { pickingUnit = true },
            )
            PickRow(
                label = stringResource(R.string.requirement_prompt_section),
                value = prompt?.title ?: stringResource(R.string.requirement_unset),
                onClick = { picking = Picking.PROMPT },
            )
        } else {
            OutlinedTextField(
                value = title,
                onValueChange = { title = it },
                label = ComposableSingletonsRequirementUi.essayTitleLabel,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = content,
                onValueChange = { content = it },
                label = ComposableSingletonsRequirementUi.essayContentLabel,
                minLines = 3,
                modifier = Modifier.fillMaxWidth(),
            )
            // Opens the system content picker for any image type.
            OutlinedButton(onClick = { pickImages.launch("image/*") }, content = ComposableSingletonsRequirementUi.addImageButtonContent)
            if (images.isNotEmpty()) {
                // Removes by position, so only the tapped thumbnail goes even when the same image
                // appears twice.
                ImageThumbs(images, onRemove = { index -> images = images.filterIndexed { i, _ -> i != index } })
            }
        }
        // Each limit is formatted with the word_limit_option string.
        ToggleChips(stringResource(R.string.requirement_word_limit), WORD_LIMIT_OPTIONS, wordLimit, { wordLimit = it }) {
            stringResource(R.string.word_limit_option, it)
        }
        PickRow(
            label = stringResource(R.string.requirement_standard_section),
            value = standard?.name ?: stringResource(R.string.requirement_unset),
            onClick = { picking = Picking.STANDARD },
        )
        // The draft takes every field whatever the type, including a blank title or content.
        Button(
            onClick = {
                onDone(RequirementDraft(type, gradeLevel, semester, unit, prompt, title, content, images, wordLimit, standard))
            },
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsRequirementUi.requirementOkLabel,
        )
    }
    // The unit is set as soon as a row or its radio is tapped. OK and dismiss only close the
    // dialog, so both keep the choice, and the unit cannot be unset here.
    if (pickingUnit) {
        AlertDialog(
            onDismissRequest = { pickingUnit = false },
            confirmButton = { TextButton(onClick = { pickingUnit = false }, content = ComposableSingletonsRequirementUi.unitPickerOkLabel) },
            title = ComposableSingletonsRequirementUi.unitPickerTitle,
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    UNIT_OPTIONS.forEach { option ->
                        Row(Modifier.fillMaxWidth().clickable { unit = option }, verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(selected = unit == option, onClick = { unit = option })
                            Text(stringResource(R.string.unit_option, option))
                        }
                    }
                }
            },
        )
    }
}

/** [title] over a row of chips; tapping the chosen option again clears the choice. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun <T> ToggleChips(title: String, options: List<T>, selected: T?, onSelect: (T?) -> Unit, label: @Composable (T) -> String) {
    // Options are compared with ==, so equal options would light up together.
    Text(title, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 8.dp))
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { option ->
            FilterChip(
                selected = selected == option,
                onClick = { onSelect(if (selected == option) null else option) },
                label = { Text(label(option)) },
            )
        }
    }
}

/** A labelled value that opens a chooser when tapped. */
@Composable
internal fun PickRow(label: String, value: String, onClick: () -> Unit, trailing: (@Composable () -> Unit)? = null) {
    // The whole item is clickable; trailing is optional content shown at the end of the row.
    ListItem(
        headlineContent = { Text(label) },
        supportingContent = { Text(value) },
        trailingContent = trailing,
        modifier = Modifier.clickable(onClick = onClick),
    )
}
