/*
 * Holds ready-made composable lambdas, icons and text labels, that a task creation screen can pass
 * into the slot parameters of Material 3 components. Each lambda resolves its text with
 * stringResource during composition, so labels follow the current locale. As vals of an object,
 * each lambda is built once and the same reference is handed out every time. Lambdas with a
 * RowScope receiver fit button content slots; the others take no receiver. The lambdas share no
 * state and can be invoked in any order.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import cn.pelletec.homeworkjudge.R

// Shared composable lambdas used by the task creation screen.
@Suppress("MagicNumber")
internal object TaskCreateUiKt {
    /**
     * The AutoMirrored arrow flips in right-to-left layouts, and the non-null description lets
     * accessibility services announce the back action.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.common_back),
        )
    }

    internal val title: @Composable () -> Unit = {
        Text(text = stringResource(R.string.judge_create))
    }

    internal val studentNoneText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.task_select_none))
    }

    /**
     * A null contentDescription marks the arrow as decorative, so accessibility services skip it.
     */
    internal val dropDownIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ArrowDropDown,
            contentDescription = null,
        )
    }

    internal val unusedNoneText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.task_select_none))
    }

    internal val classFieldLabel: @Composable () -> Unit = {
        Text(text = stringResource(R.string.task_class_field))
    }

    internal val classDropDownIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ArrowDropDown,
            contentDescription = null,
        )
    }

    /**
     * This label and singleModeText resolve different strings, so the two modes read differently
     * wherever both are shown.
     */
    internal val batchModeText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.task_mode_batch))
    }

    internal val singleModeText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.task_mode_single))
    }

    /**
     * Lays out, in the row the RowScope receiver provides, an 18dp icon, an 8dp gap and the label.
     * The icon's description is null because the text already names the action.
     */
    internal val pickImagesButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.AddPhotoAlternate,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(modifier = Modifier.size(8.dp))
        Text(text = stringResource(R.string.task_pick_images))
    }

    /**
     * The tint is fixed to white rather than read from the theme. The description is needed
     * because this lambda shows no text of its own.
     */
    internal val removeImageIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Cancel,
            contentDescription = stringResource(R.string.task_remove_image),
            tint = Color.White,
        )
    }

    internal val unusedBackIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.common_back),
        )
    }

    internal val unusedSaveLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_save))
    }

    /**
     * The RowScope receiver lets this label fill a button's content slot directly.
     */
    internal val upgradeHelpOkLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_ok))
    }

    /**
     * The tint is read from the current MaterialTheme at composition, so it follows whatever color
     * scheme is active.
     */
    internal val clearRequirementIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Cancel,
            contentDescription = stringResource(R.string.requirement_clear),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    internal val unusedOkLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_ok))
    }

    internal val upgradeRequirementHint: @Composable () -> Unit = {
        Text(text = stringResource(R.string.task_upgrade_requirement_hint))
    }

    internal val upgradeRequirementLabel: @Composable () -> Unit = {
        Text(text = stringResource(R.string.task_upgrade_requirement))
    }

    /**
     * Uses the same theme-derived tint as clearRequirementIcon. The description lets assistive
     * technology announce the icon as help.
     */
    internal val helpIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.HelpOutline,
            contentDescription = stringResource(R.string.common_help),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    internal val upgradeRequirementHelp: @Composable () -> Unit = {
        Text(text = stringResource(R.string.task_upgrade_requirement_help))
    }
}
