/*
 * Keeps the profile settings screen's and nickname editor's fixed UI as shared composable lambdas
 * on one object. Slot lambdas with no receiver serve as top-bar titles, back icons and the input
 * hint. RowScope lambdas fill button content. In editAvatarButtonContent, the icon has no content
 * description because the text beside it already labels the button. The 8.dp spacer keeps the
 * 18.dp icon from touching the text. All wording comes from string resources, so changing a shared
 * key such as common_back or common_ok changes every screen that uses it.
 */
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
internal object ComposableSingletonsProfileUi {

    // Settings top bar title.
    val settingsTitle: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.profile_settings_title),
        )
    }

    // Settings top bar back navigation icon.
    val settingsBackIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.common_back),
        )
    }

    // Content of the "edit avatar" button.
    val editAvatarButtonContent: @Composable RowScope.() -> Unit = {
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
     * Same content as nicknameErrorOkLabel and the invite screen's generatedOkLabel, since all
     * three read common_ok. Keeping a separate value for each screen lets one of them change
     * without touching the others.
     */
    val settingsErrorOkLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_ok),
        )
    }

    // Nickname editor top bar title.
    val nicknameTitle: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.nickname_edit_title),
        )
    }

    // Nickname editor top bar back navigation icon.
    val nicknameBackIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.common_back),
        )
    }

    // Nickname input hint.
    val nicknameHint: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.nickname_edit_hint),
        )
    }

    /**
     * Its RowScope receiver means it fits only a row-scoped slot such as button content, not the
     * no-receiver slots that the titles and icons fill.
     */
    val nicknameErrorOkLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_ok),
        )
    }
}
