/*
 * Shows the Judge tab's entry list and swaps in the chosen page in its place, keeping which page
 * is open in a single remembered target. Every opened page gets backHome as its back or completion
 * callback, and a system back handler does the same whenever a page is open, so all exits lead
 * back to the list. The key on sessionKey sits inside the target state, so a new session rebuilds
 * the open page while the choice of page itself is kept.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Collections
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cn.pelletec.homeworkjudge.R

/**
 * HOME is the entry list; each other value names the page shown instead of it.
 */
private enum class JudgeHomeTarget { HOME, SINGLE, BATCH, RECORDS, SETTINGS }

/**
 * The Judge tab: one entry per page (single task, batch task, records, settings). An opened page
 * returns here on back; a new session (sessionKey) builds it afresh so it loads again.
 */
@Composable
fun JudgeHomePage(sessionKey: Int, onAuthRequired: () -> Unit) {
    var target by remember { mutableStateOf(JudgeHomeTarget.HOME) }
    // Shared by every page's back and completion callback and by the system back handler.
    val backHome = { target = JudgeHomeTarget.HOME }
    // The opened page's own back handler, registered later, takes precedence over this one.
    BackHandler(enabled = target != JudgeHomeTarget.HOME, onBack = backHome)
    // Everything remembered inside this block is dropped when sessionKey changes. target is
    // remembered outside it, so the same page stays open.
    key(sessionKey) {
        when (target) {
            // After a single task is created, the tab returns to the entry list, the same as
            // pressing back.
            JudgeHomeTarget.SINGLE -> TaskCreatePage(batch = false, onCreated = backHome, onAuthRequired = onAuthRequired, onBack = backHome)
            // This is the same creation page in batch mode; only the batch flag differs from the
            // single entry.
            JudgeHomeTarget.BATCH -> TaskCreatePage(batch = true, onCreated = backHome, onAuthRequired = onAuthRequired, onBack = backHome)
            JudgeHomeTarget.RECORDS -> RecordsPage(onAuthRequired = onAuthRequired, onBack = backHome)
            JudgeHomeTarget.SETTINGS -> JudgeSettingsPanel(onAuthRequired = onAuthRequired, onBack = backHome)
            JudgeHomeTarget.HOME -> Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                JudgeHomeEntry(Icons.Filled.PhotoCamera, stringResource(R.string.task_mode_single), stringResource(R.string.judge_home_single_hint)) {
                    target = JudgeHomeTarget.SINGLE
                }
                JudgeHomeEntry(Icons.Filled.Collections, stringResource(R.string.task_mode_batch), stringResource(R.string.judge_home_batch_hint)) {
                    target = JudgeHomeTarget.BATCH
                }
                // The records entry uses ready-made card content rather than JudgeHomeEntry, so
                // its look is defined there.
                Card(
                    onClick = { target = JudgeHomeTarget.RECORDS },
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableSingletons.JudgeUiKt.recordsCardContent,
                )
                // A null hint leaves the settings card with the title only.
                JudgeHomeEntry(Icons.Filled.Settings, stringResource(R.string.judge_settings_title), null) {
                    target = JudgeHomeTarget.SETTINGS
                }
            }
        }
    }
}

/** Laid out like the records card: icon, title with an optional hint, trailing arrow. */
@Composable
private fun JudgeHomeEntry(icon: ImageVector, title: String, hint: String?, onClick: () -> Unit) {
    // The whole card is the click target, with no separate button.
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon is decorative, so contentDescription is null; the title beside it names the
            // entry.
            Icon(icon, contentDescription = null, modifier = Modifier.size(28.dp), tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(16.dp))
            // weight(1f) takes the leftover width, which keeps the arrow at the trailing edge
            // however long the texts are.
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleMedium)
                if (hint != null) {
                    Text(hint, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
