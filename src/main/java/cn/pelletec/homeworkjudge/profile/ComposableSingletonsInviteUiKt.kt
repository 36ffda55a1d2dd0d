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
internal object `ComposableSingletons$InviteUiKt` {

    // Top bar title.
    val `lambda$-1713184075`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.invite_title),
        )
    }

    // Top bar back navigation icon.
    val `lambda$-1821829611`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.common_back),
        )
    }

    // Placeholder shown when the invite list is empty.
    val `lambda$1668389577`: @Composable LazyItemScope.() -> Unit = {
        EmptyState(
            Icons.Filled.CardGiftcard,
            stringResource(R.string.invite_empty_title),
            stringResource(R.string.invite_empty_hint),
        )
    }

    /**
     * Label for an OK button. The RowScope receiver lets it be passed straight as material3 button
     * content, which is why it is not a plain () -> Unit like the title lambdas.
     */
    val `lambda$820347371`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_ok),
        )
    }

    /**
     * Label for a Copy button; it is also RowScope content, so it is laid out in the button's row.
     */
    val `lambda$47734815`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_copy),
        )
    }
}
