package cn.pelletec.homeworkjudge.judge

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
    val border = if (selected == true) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null
    val body: @Composable () -> Unit = {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                if (onEdit != null) {
                    IconButton(onClick = onEdit, content = ComposableSingletonsRequirementUi.`lambda$_1147227574`)
                }
                if (onDelete != null) {
                    IconButton(onClick = onDelete, content = ComposableSingletonsRequirementUi.`lambda$1016074635`)
                }
            }
            Text(
                content,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 4,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
    if (onClick != null) {
        Card(onClick = onClick, modifier = modifier, border = border) { body() }
    } else {
        Card(modifier = modifier, border = border) { body() }
    }
}
