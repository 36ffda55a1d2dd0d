/*
 * Holds fixed pieces of screen content (titles, text-field labels, button labels, icons and
 * empty-list placeholders) as lambda values on one object. Each lambda is created once, when the
 * object initializes, so callers get the same instance on every recomposition instead of a new
 * literal written inline. Callers pass these into composable slots. The receiver type of each
 * lambda sets where it fits: a plain lambda, a RowScope one, or a LazyItemScope one for a single
 * lazy-list item. None of the lambdas keep state, so the order in which they are used does not
 * matter.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Rule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import cn.pelletec.homeworkjudge.EmptyState
import cn.pelletec.homeworkjudge.R

/**
 * Shared composable lambdas used by the requirement, prompt and standard screens.
 */
internal object ComposableSingletonsRequirementUi {
    /**
     * stringResource runs inside the lambda, not when the object initializes, so the text is
     * looked up in the composition that invokes the slot and follows that configuration's locale.
     */
    internal val requirementTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.requirement_title))
    }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts, and its contentDescription gives
     * screen readers a spoken label for this icon-only control.
     */
    internal val requirementBackIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
    }

    internal val essayTitleLabel: @Composable () -> Unit = {
        Text(text = stringResource(R.string.requirement_essay_title_hint))
    }

    internal val essayContentLabel: @Composable () -> Unit = {
        Text(text = stringResource(R.string.requirement_essay_content_hint))
    }

    /**
     * The RowScope receiver means this lambda must be invoked inside a Row-based slot. The 18dp
     * icon and 8dp spacer sit before the text, and the icon's null contentDescription leaves the
     * adjacent text as the only announced label.
     */
    internal val addImageButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Filled.AddPhotoAlternate, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.size(8.dp))
        Text(text = stringResource(R.string.requirement_add_image))
    }

    internal val requirementOkLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_ok))
    }

    internal val unitPickerTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.requirement_select_unit))
    }

    internal val unusedBackIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
    }

    internal val unitPickerOkLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_ok))
    }

    internal val promptManageTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.prompt_manage_title))
    }

    internal val promptManageBackIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
    }

    internal val addPromptText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.prompt_add))
    }

    /**
     * With a null contentDescription, accessibility services do not announce this icon by itself.
     */
    internal val addPromptIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Add, contentDescription = null)
    }

    /**
     * As a LazyItemScope lambda, this is emitted as one lazy-list item. It passes the MenuBook
     * icon and two resolved strings, prompt_empty and then prompt_empty_hint, to EmptyState by
     * position.
     */
    internal val promptEmptyItem: @Composable LazyItemScope.() -> Unit = {
        EmptyState(Icons.AutoMirrored.Filled.MenuBook, stringResource(R.string.prompt_empty), stringResource(R.string.prompt_empty_hint))
    }

    internal val standardManageTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.standard_manage_title))
    }

    internal val standardManageBackIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
    }

    internal val addStandardText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.standard_add))
    }

    internal val addStandardIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Add, contentDescription = null)
    }

    /**
     * Follows the same pattern as promptEmptyItem, with the Rule icon and the standard_empty and
     * standard_empty_hint strings in the same positional order.
     */
    internal val standardEmptyItem: @Composable LazyItemScope.() -> Unit = {
        EmptyState(Icons.Filled.Rule, stringResource(R.string.standard_empty), stringResource(R.string.standard_empty_hint))
    }

    /**
     * This lambda and promptSaveLabel render the same common_save text but are separate values, so
     * changing one screen's label does not affect the other.
     */
    internal val standardSaveLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_save))
    }

    internal val standardCancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_cancel))
    }

    internal val promptTitleLabel: @Composable () -> Unit = {
        Text(text = stringResource(R.string.prompt_title_hint))
    }

    internal val promptContentLabel: @Composable () -> Unit = {
        Text(text = stringResource(R.string.prompt_content_hint))
    }

    internal val promptSaveLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_save))
    }

    internal val promptCancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_cancel))
    }

    internal val deleteConfirmText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.library_delete_confirm))
    }

    /**
     * Shares the common_delete string with deleteIcon's description, so the confirm button and the
     * row's delete icon read the same word.
     */
    internal val deleteConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_delete))
    }

    internal val deleteCancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_cancel))
    }

    /**
     * The tint is read from MaterialTheme.colorScheme.onSurfaceVariant at composition time, so the
     * icon takes the active theme's colour. Unlike the add icons, it has a contentDescription, so
     * screen readers announce it.
     */
    internal val editIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Edit, contentDescription = stringResource(R.string.common_edit), modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    internal val standardNameLabel: @Composable () -> Unit = {
        Text(text = stringResource(R.string.standard_name_hint))
    }

    internal val standardContentLabel: @Composable () -> Unit = {
        Text(text = stringResource(R.string.standard_content_hint))
    }

    /**
     * Uses the same 18dp size and onSurfaceVariant tint as editIcon, so the two row actions look
     * alike. It is labelled with common_delete for screen readers.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Delete, contentDescription = stringResource(R.string.common_delete), modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
