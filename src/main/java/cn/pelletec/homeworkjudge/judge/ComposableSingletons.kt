/*
 * Holds fixed pieces of UI for the judge screens (icons, short labels, a records card body and a
 * list loading spinner) as composable lambdas stored in properties of nested singleton objects.
 * Because each lambda is held by an object property, every read returns the same instance, and
 * none of them captures outside state; each draws only on string resources, theme values and
 * Material icons. The receiver type of each property (none, ColumnScope, RowScope or
 * LazyItemScope) decides which kind of composable slot it can be passed to.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Outer holder whose only member is the nested JudgeUiKt object, so every lambda is reached as
 * ComposableSingletons.JudgeUiKt followed by its name.
 */
object ComposableSingletons {
    /**
     * The properties are internal, so only code in this module can read them.
     */
    object JudgeUiKt {
    // cached Compose lambdas for this file region
// -- begin Compose cached lambdas --
    // Card content: icon, title with hint, trailing arrow
    internal val recordsCardContent: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit = {
        androidx.compose.foundation.layout.Row(androidx.compose.ui.Modifier.padding(16.dp), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
            // Fixed at 28dp and tinted with the theme's primary color; a null contentDescription
            // marks it decorative, so accessibility services skip it and the title text carries
            // the meaning.
            androidx.compose.material3.Icon(imageVector = androidx.compose.material.icons.Icons.Filled.History, contentDescription = null, modifier = androidx.compose.ui.Modifier.size(28.dp), tint = androidx.compose.material3.MaterialTheme.colorScheme.primary)
            // Fixed 16dp gap between the icon and the text column.
            androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.width(16.dp))
            // weight(1f) gives the text column all width left after the icon, spacer and arrow,
            // which pushes the arrow to the row's end and lets long text wrap instead of running
            // under it.
            androidx.compose.foundation.layout.Column(modifier = androidx.compose.ui.Modifier.weight(weight = 1f)) {
                // Title and hint are resolved with stringResource during composition, so they
                // follow the current locale and configuration.
                androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(cn.pelletec.homeworkjudge.R.string.judge_records), style = androidx.compose.material3.MaterialTheme.typography.titleMedium)
                androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(cn.pelletec.homeworkjudge.R.string.judge_records_hint), color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant, style = androidx.compose.material3.MaterialTheme.typography.bodySmall)
            }
            // Auto-mirrored arrow, so it flips in right-to-left layouts; tinted onSurfaceVariant
            // like the hint line.
            androidx.compose.material3.Icon(imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }

    /**
     * No receiver, so it fits plain slots such as a title; it shows the same string as the card
     * title above.
     */
    internal val recordsTitle: @Composable () -> Unit = {
      androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(cn.pelletec.homeworkjudge.R.string.judge_records))
    }

    /**
     * Unlike most icons here it has a content description, so accessibility services announce it;
     * the arrow is auto-mirrored for right-to-left layouts.
     */
    internal val backIcon: @Composable () -> Unit = {
      androidx.compose.material3.Icon(imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Filled.ArrowBack, contentDescription = androidx.compose.ui.res.stringResource(cn.pelletec.homeworkjudge.R.string.common_back))
    }

    /**
     * Placeholder text for the keyword filter field.
     */
    internal val searchPlaceholder: @Composable () -> Unit = {
      androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(cn.pelletec.homeworkjudge.R.string.judge_filter_keyword))
    }

    /**
     * Decorative search icon with no description.
     */
    internal val searchIcon: @Composable () -> Unit = {
      androidx.compose.material3.Icon(imageVector = androidx.compose.material.icons.Icons.Filled.Search, contentDescription = null)
    }

    /**
     * Carries a description from judge_filter_clear, so it is announced rather than skipped.
     */
    internal val clearSearchIcon: @Composable () -> Unit = {
      androidx.compose.material3.Icon(imageVector = androidx.compose.material.icons.Icons.Filled.Close, contentDescription = androidx.compose.ui.res.stringResource(cn.pelletec.homeworkjudge.R.string.judge_filter_clear))
    }

    // Loading indicator shown as a list item
    internal val loadingItem: @Composable androidx.compose.foundation.lazy.LazyItemScope.() -> Unit = {
      androidx.compose.foundation.layout.Box(androidx.compose.ui.Modifier.fillMaxWidth().padding(vertical = 16.dp), contentAlignment = androidx.compose.ui.Alignment.Center) {
        // 24dp spinner centered in a full-width box with 16dp vertical padding; the LazyItemScope
        // receiver means it can only be passed where a lazy list item is built.
        androidx.compose.material3.CircularProgressIndicator(modifier = androidx.compose.ui.Modifier.size(24.dp))
      }
    }

    /**
     * 18dp, smaller than Material3's default 24dp icon size, and decorative.
     */
    internal val timeFilterIcon: @Composable () -> Unit = {
      androidx.compose.material3.Icon(imageVector = androidx.compose.material.icons.Icons.Filled.DateRange, contentDescription = null, modifier = androidx.compose.ui.Modifier.size(18.dp))
    }

    /**
     * RowScope receiver matches the content slot of Material buttons, which lay their content out
     * in a row.
     */
    internal val timeFilterResetLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
      androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(cn.pelletec.homeworkjudge.R.string.judge_filter_reset))
    }

    /**
     * Same RowScope shape as the reset label, for the button that closes the time filter.
     */
    internal val timeFilterDoneLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
      androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(cn.pelletec.homeworkjudge.R.string.judge_filter_done))
    }

    /**
     * Confirm label for the date picker dialog.
     */
    internal val datePickerOkLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
      androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(cn.pelletec.homeworkjudge.R.string.common_ok))
    }

    /**
     * Dismiss label for the date picker dialog.
     */
    internal val datePickerCancelLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
      androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(cn.pelletec.homeworkjudge.R.string.common_cancel))
    }

    /**
     * Same content as datePickerOkLabel, but a separate instance, so editing one does not change the
     * other.
     */
    internal val confirmOkLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
      androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(cn.pelletec.homeworkjudge.R.string.common_ok))
    }

    /**
     * Same content as datePickerCancelLabel, but a separate instance, so editing one does not change the
     * other.
     */
    internal val confirmCancelLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
      androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(cn.pelletec.homeworkjudge.R.string.common_cancel))
    }

    /**
     * Has a description from task_batch_actions, so the overflow trigger gets a spoken label.
     */
    internal val batchMenuIcon: @Composable () -> Unit = {
      androidx.compose.material3.Icon(imageVector = androidx.compose.material.icons.Icons.Filled.MoreVert, contentDescription = androidx.compose.ui.res.stringResource(cn.pelletec.homeworkjudge.R.string.task_batch_actions))
    }

    /**
     * No receiver, so it fits a menu item's text slot.
     */
    internal val batchRetryAllText: @Composable () -> Unit = {
      androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(cn.pelletec.homeworkjudge.R.string.task_batch_retry_all))
    }

    /**
     * Same Refresh icon as batchRetryFailedIcon, kept as its own lambda.
     */
    internal val batchRetryAllIcon: @Composable () -> Unit = {
      androidx.compose.material3.Icon(imageVector = androidx.compose.material.icons.Icons.Filled.Refresh, contentDescription = null)
    }

    /**
     * Same Refresh icon as batchRetryAllIcon; changing one leaves the other as it is.
     */
    internal val batchRetryFailedIcon: @Composable () -> Unit = {
      androidx.compose.material3.Icon(imageVector = androidx.compose.material.icons.Icons.Filled.Refresh, contentDescription = null)
    }

    /**
     * Text for the batch delete entry.
     */
    internal val batchDeleteText: @Composable () -> Unit = {
      androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(cn.pelletec.homeworkjudge.R.string.task_batch_delete))
    }

    /**
     * Decorative delete icon paired with batchDeleteText.
     */
    internal val batchDeleteIcon: @Composable () -> Unit = {
      androidx.compose.material3.Icon(imageVector = androidx.compose.material.icons.Icons.Filled.Delete, contentDescription = null)
    }

    /**
     * Icon, 4dp spacer and text are laid out in the row given by the RowScope receiver; the 18dp
     * icon matches timeFilterIcon.
     */
    internal val retryButtonContent: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
      androidx.compose.material3.Icon(imageVector = androidx.compose.material.icons.Icons.Filled.Refresh, contentDescription = null, modifier = androidx.compose.ui.Modifier.size(18.dp))
      androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.width(4.dp))
      androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(cn.pelletec.homeworkjudge.R.string.task_retry))
    }

    /**
     * Text for the single-task rejudge entry.
     */
    internal val rejudgeText: @Composable () -> Unit = {
      androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(cn.pelletec.homeworkjudge.R.string.task_rejudge))
    }

    /**
     * Refresh icon reused here in its own lambda, separate from the batch ones.
     */
    internal val rejudgeIcon: @Composable () -> Unit = {
      androidx.compose.material3.Icon(imageVector = androidx.compose.material.icons.Icons.Filled.Refresh, contentDescription = null)
    }

    /**
     * Text for the single-task delete entry, separate from batchDeleteText.
     */
    internal val deleteText: @Composable () -> Unit = {
      androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(cn.pelletec.homeworkjudge.R.string.task_delete))
    }

    /**
     * Decorative delete icon paired with deleteText.
     */
    internal val deleteIcon: @Composable () -> Unit = {
      androidx.compose.material3.Icon(imageVector = androidx.compose.material.icons.Icons.Filled.Delete, contentDescription = null)
    }
// -- end Compose cached lambdas --
    }
}
