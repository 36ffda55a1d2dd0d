package cn.pelletec.homeworkjudge.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import cn.pelletec.homeworkjudge.R

// Shared composable lambdas used by the profile settings and nickname screens.
internal object `ComposableSingletons$ProfileUiKt` {

    // Settings top bar title.
    val `lambda$-2055314754`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.profile_settings_title),
        )
    }

    // Settings top bar back navigation icon.
    val `lambda$-1979071650`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.common_back),
        )
    }

    // Content of the "edit avatar" button.
    val `lambda$789619858`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Edit,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.profile_settings_edit_avatar),
        )
    }

    /**
     * Label for an OK button. Like the avatar button content above, it has a RowScope receiver so
     * it fits material3 button content. It holds only a single Text, so no icon size or Spacer is
     * involved.
     */
    val `lambda$1075141832`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_ok),
        )
    }

    // Nickname editor top bar title.
    val `lambda$-472748493`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.nickname_edit_title),
        )
    }

    // Nickname editor top bar back navigation icon.
    val `lambda$-161302829`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.common_back),
        )
    }

    // Nickname input hint.
    val `lambda$937483765`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.nickname_edit_hint),
        )
    }

    /**
     * Another OK label with the same text as the one above. It is a separate value, so changing
     * one label leaves the other untouched.
     */
    val `lambda$-1525500227`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_ok),
        )
    }
}
