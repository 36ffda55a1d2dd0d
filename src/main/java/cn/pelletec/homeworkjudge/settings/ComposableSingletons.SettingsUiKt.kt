/*
 * Holds the settings screen's fixed text and icon content as composable lambdas, each stored once
 * in a nested object and reused as a single shared value. Every lambda takes no input and reads
 * its string from resources when composed. The RowScope ones fit row-shaped content slots such as
 * button labels.
 */
package cn.pelletec.homeworkjudge.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import cn.pelletec.homeworkjudge.R

internal object ComposableSingletons {
    internal object SettingsUiKt {
        val titleLambda: @Composable () -> Unit = {
            Text(text = stringResource(R.string.settings_title))
        }

        /**
         * The contentDescription gives screen readers a label for this icon-only back control.
         */
        val backIconLambda: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.common_back),
            )
        }

        val appearanceLambda: @Composable () -> Unit = {
            Text(text = stringResource(R.string.settings_appearance))
        }

        /**
         * This and cancelButtonLambda show the same cancel text.
         */
        val dialogCancelLambda: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(R.string.common_cancel))
        }

        /**
         * The colour comes from the current MaterialTheme error colour.
         */
        val logoutLambda: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(R.string.logout),
                color = MaterialTheme.colorScheme.error,
            )
        }

        val cancelButtonLambda: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(R.string.common_cancel))
        }

        val logoutConfirmLambda: @Composable () -> Unit = {
            Text(text = stringResource(R.string.settings_logout_confirm))
        }
    }
}
