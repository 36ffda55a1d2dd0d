/*
 * Shows the settings screen with three parts: a logout row behind a confirm dialog, an appearance
 * row whose dialog lists three night-mode choices, and the build's version name. The chosen mode
 * lives in local state seeded from AppearanceSettings and is written back through
 * AppearanceSettings.setMode. Logout runs logoutTask in the page's coroutine scope. It gets the
 * stored access token and a callback that clears the session, cancels the judge watch worker and
 * notifies the caller, and isLoggingOut blocks outside dismissal and disables the button
 * meanwhile.
 */
package cn.pelletec.homeworkjudge.settings

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import cn.pelletec.homeworkjudge.BackScaffold
import cn.pelletec.homeworkjudge.BuildConfig
import cn.pelletec.homeworkjudge.JudgeWatchWorker
import cn.pelletec.homeworkjudge.R
import cn.pelletec.homeworkjudge.network.AuthApiClient
import cn.pelletec.homeworkjudge.network.AuthSession

import kotlinx.coroutines.launch

private val ui = ComposableSingletons.SettingsUiKt

/**
 * Pairs each AppCompat night-mode constant with its label. The list order is the order of the
 * dialog's radio rows.
 */
private val appearanceModes = listOf(
    AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM to R.string.settings_follow_system,
    AppCompatDelegate.MODE_NIGHT_NO to R.string.settings_appearance_light,
    AppCompatDelegate.MODE_NIGHT_YES to R.string.settings_appearance_dark,
)

/** Log out (after a confirm) under the account group; appearance and the version under general. */
@Composable
fun SettingsPage(onBack: () -> Unit, onLoggedOut: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isLoggingOut = remember { mutableStateOf(false) }
    // Seeded once from storage. After that the dialog updates it directly, so the label and the
    // radio marks change at once.
    var mode by remember { mutableIntStateOf(AppearanceSettings.getMode(context)) }
    var choosingAppearance by remember { mutableStateOf(false) }
    var confirmingLogout by remember { mutableStateOf(false) }

    BackScaffold(title = ui.titleLambda, backIcon = ui.backIconLambda, onBack = onBack) { padding ->
        Column(Modifier.padding(padding)) {
            GroupTitle(R.string.settings_group_account)
            // The row content is a shared lambda. Tapping only opens the confirm dialog; nothing
            // is logged out yet.
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable { confirmingLogout = true }
                    .padding(16.dp),
                content = ui.logoutLambda,
            )
            GroupTitle(R.string.settings_group_general)
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable { choosingAppearance = true }
                    .padding(16.dp),
            ) {
                ui.appearanceLambda()
                Spacer(Modifier.weight(1f))
                // first throws if mode matches none of the three constants, so the stored mode
                // must be one of them.
                Text(
                    stringResource(appearanceModes.first { it.first == mode }.second),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Text(stringResource(R.string.settings_version, BuildConfig.VERSION_NAME), Modifier.padding(16.dp))
        }
    }

    if (choosingAppearance) {
        AlertDialog(
            onDismissRequest = { choosingAppearance = false },
            title = ui.appearanceLambda,
            text = {
                Column {
                    appearanceModes.forEach { (value, label) ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // The dialog closes and the local mode updates before setMode
                                    // is called, so this composition already reflects the choice.
                                    choosingAppearance = false
                                    mode = value
                                    // AppCompat recreates the activity, whose colours follow the new mode.
                                    AppearanceSettings.setMode(context, value)
                                },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // onClick is null, so the radio button takes no taps of its own and
                            // the row's clickable handles the choice.
                            RadioButton(selected = mode == value, onClick = null)
                            Text(stringResource(label), Modifier.padding(12.dp))
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { choosingAppearance = false }, content = ui.dialogCancelLambda) },
        )
    }

    if (confirmingLogout) {
        // Outside taps and back are ignored while isLoggingOut is true. The cancel button is not
        // affected.
        AlertDialog(
            onDismissRequest = { if (!isLoggingOut.value) confirmingLogout = false },
            text = ui.logoutConfirmLambda,
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // The access token may be null. A new AuthApiClient is made per tap,
                            // and isLoggingOut is handed over so the confirm button can be
                            // disabled meanwhile.
                            logoutTask(AuthSession.getAccessToken(context), {
                                // The session is cleared and the worker cancelled before
                                // onLoggedOut, so the caller moves on with local sign-in state
                                // already gone.
                                AuthSession.clear(context)
                                JudgeWatchWorker.cancel(context)
                                onLoggedOut()
                            }, isLoggingOut, AuthApiClient(context))
                        }
                    },
                    enabled = !isLoggingOut.value,
                    content = ui.logoutLambda,
                )
            },
            dismissButton = { TextButton(onClick = { confirmingLogout = false }, content = ui.cancelButtonLambda) },
        )
    }
}

@Composable
private fun GroupTitle(textRes: Int) {
    // Section heading in the primary colour and labelLarge style, indented 16 dp to line up with
    // the rows.
    Text(
        stringResource(textRes),
        Modifier.padding(start = 16.dp, top = 16.dp),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.labelLarge,
    )
}
