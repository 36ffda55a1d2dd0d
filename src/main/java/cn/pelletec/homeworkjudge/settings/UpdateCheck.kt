package cn.pelletec.homeworkjudge.settings

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties

import cn.pelletec.homeworkjudge.BuildConfig
import cn.pelletec.homeworkjudge.R
import cn.pelletec.homeworkjudge.network.AppApiClient
import cn.pelletec.homeworkjudge.network.AppModels

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Asks the server for the latest version once per activity start; a newer one shows the update
 * dialog, which a forced update keeps open (no "later", no dismiss).
 */
@Composable
fun UpdateCheck() {
    // Fetches the latest version on the IO dispatcher inside a launched effect. Only a versionCode
    // above this build's is stored, and while nothing is stored the composable draws nothing.
    // Confirming opens the download link with an ACTION_VIEW intent.
    val context = LocalContext.current
    var latest by remember { mutableStateOf<AppModels.AppVersionLatest?>(null) }
    LaunchedEffect(Unit) {
        try {
            val version = withContext(Dispatchers.IO) { AppApiClient().latest() }
            // The comparison is strictly greater. A server code of 12 against build 11 shows the
            // dialog; 11 or less leaves it hidden.
            if (version.versionCode > BuildConfig.VERSION_CODE) latest = version
        } catch (e: CancellationException) {
            // Rethrown so that leaving composition cancels the effect instead of being swallowed
            // by the catch below.
            throw e
        } catch (e: Exception) {
            // A failed check is silent: the app works on without it.
        }
    }
    // Returning early from the composable draws nothing until a newer version is stored.
    val version = latest ?: return
    val force = version.isForceUpdate
    // For a forced update the confirm button leaves latest set, so the dialog is still there after
    // returning from the download page. A blank release note falls back to the default text.
    AlertDialog(
        onDismissRequest = { if (!force) latest = null },
        properties = DialogProperties(dismissOnBackPress = !force, dismissOnClickOutside = !force),
        title = { Text(stringResource(R.string.update_title, version.versionName)) },
        text = { Text(version.releaseNote.ifBlank { stringResource(R.string.update_default_note) }) },
        confirmButton = {
            TextButton(onClick = {
                if (!force) latest = null
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppApiClient.absoluteUrl(version.downloadUrl))))
            }) { Text(stringResource(R.string.update_now)) }
        },
        dismissButton = if (force) null else {
            { TextButton(onClick = { latest = null }) { Text(stringResource(R.string.update_later)) } }
        },
    )
}
