/*
 * Shared pieces for the prompt and standard library pages: a card for one item, an add/edit dialog
 * and a delete confirmation. The dialogs keep no text of their own; they read and write
 * MutableStates owned by the caller. The delete dialog is shown only while its state holds an
 * item, so setting that state opens it and clearing it closes it.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * A prompt or standard in its library: title, content, and edit/delete where the item is the
 * teacher's own. When a requirement picks an item, [selected] marks the choice and [onClick]
 * makes it; the library pages pass null for both unless they serve that choice.
 */
@Composable
internal fun LibraryItemCard(
    title: String,
    content: String,
    selected: Boolean?,
    onClick: (() -> Unit)?,
    onEdit: (() -> Unit)?,
    onDelete: (() -> Unit)?,
) {
    val modifier = Modifier
        .fillMaxWidth()
        .padding(bottom = 12.dp)
    // Only selected == true draws the primary border; false and null both leave the card without
    // one.
    val border = if (selected == true) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null
    // Built once and placed in either Card variant below, so both share one layout.
    val body: @Composable () -> Unit = {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                // Each action button appears only when its callback is non-null. The two are
                // independent, so an item can have one without the other.
                if (onEdit != null) {
                    IconButton(onClick = onEdit, content = ComposableSingletonsRequirementUi.editIcon)
                }
                if (onDelete != null) {
                    IconButton(onClick = onDelete, content = ComposableSingletonsRequirementUi.deleteIcon)
                }
            }
            // Long content is cut at four lines and ends with an ellipsis.
            Text(
                content,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 4,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
    // The clickable Card overload is used only when onClick is given, so a card outside the choice
    // has no click handling or ripple.
    if (onClick != null) {
        Card(onClick = onClick, modifier = modifier, border = border) { body() }
    } else {
        Card(modifier = modifier, border = border) { body() }
    }
}

/** Adds or edits a library item: a one-line name, the content, and [extra] under them. */
@Composable
internal fun LibraryEditDialog(
    titleRes: Int,
    name: MutableState<String>,
    nameLabel: @Composable () -> Unit,
    content: MutableState<String>,
    contentLabel: @Composable () -> Unit,
    isSaving: Boolean,
    saveLabel: @Composable RowScope.() -> Unit,
    cancelLabel: @Composable RowScope.() -> Unit,
    onDismiss: () -> Unit,
    onSave: () -> Unit,
    extra: @Composable () -> Unit = {},
) {
    // Tapping outside or pressing back is ignored while saving, and both buttons are disabled
    // then, so the dialog stays open until isSaving clears.
    AlertDialog(
        onDismissRequest = { if (!isSaving) onDismiss() },
        title = { Text(stringResource(titleRes)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Edits go straight into the caller's name state, and the name is kept to one
                // line.
                OutlinedTextField(
                    value = name.value,
                    onValueChange = { name.value = it },
                    label = nameLabel,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The content field is at least three lines tall and grows with the text.
                OutlinedTextField(
                    value = content.value,
                    onValueChange = { content.value = it },
                    label = contentLabel,
                    minLines = 3,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Caller-supplied fields, such as the prompt page's scope chips, go below the two
                // text fields.
                extra()
            }
        },
        confirmButton = { TextButton(onClick = onSave, enabled = !isSaving, content = saveLabel) },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !isSaving, content = cancelLabel) },
    )
}

/** Asks before the item in [deleting] is deleted; either button clears it, delete hands it to [onConfirm]. */
@Composable
internal fun <T : Any> LibraryDeleteDialog(deleting: MutableState<T?>, onConfirm: (T) -> Unit) {
    // Nothing is composed while no item is pending. target is captured here for the buttons to
    // use.
    val target = deleting.value ?: return
    // Delete clears the state before calling onConfirm with the captured target, so the dialog
    // closes at once and the callback still gets the item.
    AlertDialog(
        onDismissRequest = { deleting.value = null },
        text = ComposableSingletonsRequirementUi.deleteConfirmText,
        confirmButton = {
            TextButton(
                onClick = {
                    deleting.value = null
                    onConfirm(target)
                },
                content = ComposableSingletonsRequirementUi.deleteConfirmLabel,
            )
        },
        dismissButton = { TextButton(onClick = { deleting.value = null }, content = ComposableSingletonsRequirementUi.deleteCancelLabel) },
    )
}
