/*
 * Holds shared composable lambdas for icon and button-label slots: two identical back-arrow icons
 * labelled with the common back string, an add icon with no description, and OK/Cancel texts. The
 * labels are typed as RowScope extensions so they can be passed directly as button content.
 */
package cn.pelletec.homeworkjudge.classroom

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import cn.pelletec.homeworkjudge.R

/**
 * Each val is created once with the object, so every caller reuses the same lambda instance
 * instead of building a new one.
 */
object ComposableSingletonsClassUi {

    // Back navigation icon
    internal val classRoomBackIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
    }

    // Back navigation icon
    internal val studentBackIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
    }

    // Add icon
    internal val addIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Add, contentDescription = null)
    }

    // Dialog confirmButton Text
    internal val dialogOkLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_ok))
    }

    // Dialog dismissButton Text
    internal val dialogCancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }
}
