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
     * Each val here captures no state, so a single instance is reused on every recomposition.
     * Content that needs a parameter or local state cannot live in this object.
     */
    internal val `lambda$475523643`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.requirement_title))
    }

    internal val `lambda$1937792411`: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
    }

    internal val `lambda$_692915680`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.requirement_essay_title_hint))
    }

    internal val `lambda$_1287936311`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.requirement_essay_content_hint))
    }

    /**
     * The 18.dp icon and the 8.dp spacer sit in a RowScope, so the label follows the icon
     * horizontally. The icon's description is null because the text next to it already names the
     * action.
     */
    internal val `lambda$150662632`: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Filled.AddPhotoAlternate, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.size(8.dp))
        Text(text = stringResource(R.string.requirement_add_image))
    }

    internal val `lambda$621433134`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_ok))
    }

    internal val `lambda$_393561526`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.requirement_select_unit))
    }

    /**
     * These back-arrow lambdas are identical. Keep their descriptions in step when one changes.
     */
    internal val `lambda$754855338`: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
    }

    internal val `lambda$_1601122061`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_ok))
    }

    internal val `lambda$_521523761`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.prompt_manage_title))
    }

    internal val `lambda$1224654447`: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
    }

    internal val `lambda$936390612`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.prompt_add))
    }

    /**
     * A null contentDescription makes accessibility services skip this icon, so the surrounding
     * control must supply visible or spoken text for the action.
     */
    internal val `lambda$1172560435`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Add, contentDescription = null)
    }

    /**
     * LazyItemScope lets this sit as a single item inside a lazy list, so the empty message
     * scrolls with the list instead of replacing it.
     */
    internal val `lambda$170162630`: @Composable LazyItemScope.() -> Unit = {
        EmptyState(Icons.AutoMirrored.Filled.MenuBook, stringResource(R.string.prompt_empty), stringResource(R.string.prompt_empty_hint))
    }

    internal val `lambda$2064394280`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.standard_manage_title))
    }

    internal val `lambda$809439432`: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
    }

    internal val `lambda$_1334199059`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.standard_add))
    }

    /**
     * This duplicates the Add icon above, but each screen gets its own instance, so changing one
     * does not change the other.
     */
    internal val `lambda$_2008265844`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Add, contentDescription = null)
    }

    /**
     * Same layout as the prompt empty state; only the icon and the two strings differ.
     */
    internal val `lambda$_75816599`: @Composable LazyItemScope.() -> Unit = {
        EmptyState(Icons.Filled.Rule, stringResource(R.string.standard_empty), stringResource(R.string.standard_empty_hint))
    }

    internal val `lambda$1748375483`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_save))
    }

    internal val `lambda$917721849`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_cancel))
    }

    internal val `lambda$_1333957725`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.prompt_title_hint))
    }

    internal val `lambda$_985709044`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.prompt_content_hint))
    }

    internal val `lambda$_1105337602`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_save))
    }

    internal val `lambda$_606780800`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_cancel))
    }

    internal val `lambda$_1356715103`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.library_delete_confirm))
    }

    internal val `lambda$_113717975`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_delete))
    }

    internal val `lambda$833319911`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_cancel))
    }

    /**
     * Unlike the decorative icons, this one carries its own description because no text
     * accompanies it here. It is tinted onSurfaceVariant to stay muted against the card content.
     */
    internal val `lambda$_1147227574`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Edit, contentDescription = stringResource(R.string.common_edit), modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    internal val `lambda$1411641366`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.standard_name_hint))
    }

    internal val `lambda$467828045`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.standard_content_hint))
    }

    /**
     * Same 18.dp size and tint as the edit icon so the two actions match visually.
     */
    internal val `lambda$1016074635`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Delete, contentDescription = stringResource(R.string.common_delete), modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
