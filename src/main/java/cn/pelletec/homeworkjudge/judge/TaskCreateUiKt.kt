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
     * Each lambda is held as a val in this object, so every reader gets the same instance.
     */
    internal val lambdaNeg1312869226: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.common_back),
        )
    }

    internal val lambda9698294: @Composable () -> Unit = {
        Text(text = stringResource(R.string.judge_create))
    }

    internal val lambdaNeg757892638: @Composable () -> Unit = {
        Text(text = stringResource(R.string.task_select_none))
    }

    /**
     * A null contentDescription marks the arrow as decorative, so accessibility services skip it
     * and the nearby text must carry the meaning.
     */
    internal val lambdaNeg1562587561: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ArrowDropDown,
            contentDescription = null,
        )
    }

    internal val lambdaNeg1123488070: @Composable () -> Unit = {
        Text(text = stringResource(R.string.task_select_none))
    }

    internal val lambdaNeg636439513: @Composable () -> Unit = {
        Text(text = stringResource(R.string.task_class_field))
    }

    internal val lambda1636327428: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ArrowDropDown,
            contentDescription = null,
        )
    }

    internal val lambda129545291: @Composable () -> Unit = {
        Text(text = stringResource(R.string.task_mode_batch))
    }

    internal val lambdaNeg1782631724: @Composable () -> Unit = {
        Text(text = stringResource(R.string.task_mode_single))
    }

    /**
     * The RowScope receiver means this can only be passed where a RowScope is supplied, such as a
     * Button content slot. The 18.dp icon and 8.dp spacer sit before the label.
     */
    internal val lambda1872769103: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.AddPhotoAlternate,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(modifier = Modifier.size(8.dp))
        Text(text = stringResource(R.string.task_pick_images))
    }

    /**
     * The tint is fixed to white and does not follow the theme, so it needs a dark enough backdrop
     * to stay visible.
     */
    internal val lambdaNeg885244947: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Cancel,
            contentDescription = stringResource(R.string.task_remove_image),
            tint = Color.White,
        )
    }

    internal val lambda245490535: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.common_back),
        )
    }

    /**
     * The RowScope receiver ties this label to Row-scoped slots such as button content.
     */
    internal val lambdaNeg2047266050: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_save))
    }

    internal val lambdaNeg1443677370: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_ok))
    }

    /**
     * This tint follows the theme's onSurfaceVariant and stays readable in both light and dark
     * schemes.
     */
    internal val lambdaNeg1087595814: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Cancel,
            contentDescription = stringResource(R.string.requirement_clear),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    internal val lambdaNeg4746667: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_ok))
    }

    internal val lambdaNeg1662836696: @Composable () -> Unit = {
        Text(text = stringResource(R.string.task_upgrade_requirement_hint))
    }

    internal val lambda1593918151: @Composable () -> Unit = {
        Text(text = stringResource(R.string.task_upgrade_requirement))
    }

    /**
     * The description lets screen readers announce the help icon even though it has no visible
     * text.
     */
    internal val lambda1993733457: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.HelpOutline,
            contentDescription = stringResource(R.string.common_help),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    internal val lambda286987726: @Composable () -> Unit = {
        Text(text = stringResource(R.string.task_upgrade_requirement_help))
    }
}
