/*
 * Keeps the invite screen's fixed pieces of UI as composable lambdas held in one object, so every
 * caller shares the same lambda instance. Each lambda reads its text through stringResource, which
 * resolves against the current configuration when it composes. Titles and icons take no receiver.
 * emptyItem runs in LazyItemScope, so it can be a lazy list item. The labels take RowScope, the
 * receiver that Material3 buttons use for their content.
 */
package cn.pelletec.homeworkjudge.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import cn.pelletec.homeworkjudge.EmptyState
import cn.pelletec.homeworkjudge.R

// Shared composable lambdas used by the invite screen.
internal object ComposableSingletonsInviteUi {

    // Top bar title.
    val title: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.invite_title),
        )
    }

    // Top bar back navigation icon.
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.common_back),
        )
    }

    // Placeholder shown when the invite list is empty.
    val emptyItem: @Composable LazyItemScope.() -> Unit = {
        EmptyState(
            Icons.Filled.CardGiftcard,
            stringResource(R.string.invite_empty_title),
            stringResource(R.string.invite_empty_hint),
        )
    }

    /**
     * Text-only label that reads the shared common_ok string. Its RowScope receiver lets it be
     * passed directly as button content.
     */
    val generatedOkLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_ok),
        )
    }

    /**
     * Holds only the label, with no click logic, so the copy action belongs to the button that
     * hosts it.
     */
    val copyLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_copy),
        )
    }
}
