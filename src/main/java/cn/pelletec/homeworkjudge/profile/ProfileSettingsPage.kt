/*
 * Draws the profile settings screen and the nickname editor over a back scaffold. Each screen
 * keeps its own busy flag and error message in remembered state. Picking an image copies it into
 * the cache on the IO dispatcher, then passes the file to uploadAvatar together with those states.
 * The nickname screen hands its text and states of the same kind to submitNickname. A new profile
 * reaches the caller only through the callback each screen passes on, and both screens end with
 * ErrorDialog, which shows any non-empty message.
 */
package cn.pelletec.homeworkjudge.profile

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import cn.pelletec.homeworkjudge.BackScaffold
import cn.pelletec.homeworkjudge.R
import cn.pelletec.homeworkjudge.judge.copyToCache
import cn.pelletec.homeworkjudge.network.UserApiClient
import cn.pelletec.homeworkjudge.network.UserModels
import cn.pelletec.homeworkjudge.userMessage

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private val ui = ComposableSingletonsProfileUi

/** Avatar, nickname, uid and the bound e-mail; "edit avatar" picks an image and uploads it. */
@Composable
internal fun ProfileSettingsPage(
    profile: UserModels.UserProfile,
    onBack: () -> Unit,
    onEditNickname: () -> Unit,
    onProfileUpdated: (UserModels.UserProfile) -> Unit,
) {
    val context = LocalContext.current
    // Keyed on the context, so one client serves every recomposition and a new one is made only
    // when the context changes.
    val client = remember(context) { UserApiClient(context) }
    val scope = rememberCoroutineScope()
    // Passed to uploadAvatar; whenever it is true the edit-avatar button is disabled, so a second
    // pick cannot be started from the page.
    val isUploading = remember { mutableStateOf(false) }
    // An empty string means no error. Any other value opens ErrorDialog, which sets it back to
    // empty.
    val errorMessage = remember { mutableStateOf("") }
    // GetContent hands back null when the user leaves the picker without choosing, and that case
    // starts nothing.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch {
            try {
                // Copying runs off the main thread. The list holds just the picked uri, and
                // first() takes the first file copyToCache returns for it.
                val file = withContext(Dispatchers.IO) { copyToCache(context, listOf(uri), "avatar").first() }
                uploadAvatar(onProfileUpdated, context, file, isUploading, client, errorMessage)
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope, which happens when the page leaves
                // composition, really stops the coroutine and never turns into an error message.
                throw e
            } catch (e: Exception) {
                // Any other failure, from the copy or the upload, is turned by userMessage into
                // text that opens the dialog.
                errorMessage.value = e.userMessage(context)
            }
        }
    }
    // The title and back icon are shared lambda values, so the same instances are passed on every
    // recomposition.
    BackScaffold(title = ui.settingsTitle, backIcon = ui.settingsBackIcon, onBack = onBack) { padding ->
        Column(
            Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(16.dp))
            Avatar(profile, 96.dp)
            // Only image types are offered to the picker. The button stays disabled while
            // isUploading is true.
            Button(
                onClick = { picker.launch("image/*") },
                enabled = !isUploading.value,
                modifier = Modifier.padding(12.dp),
                content = ui.editAvatarButtonContent,
            )
            // Only the nickname row gets a click handler, so only it is tappable and shows an
            // arrow. The uid and e-mail rows pass null and are read-only.
            InfoRow(stringResource(R.string.profile_settings_nickname), profile.nickname, onEditNickname)
            InfoRow(stringResource(R.string.profile_settings_uid), profile.uid, null)
            Text(
                stringResource(R.string.profile_settings_account_binding),
                Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 16.dp),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelLarge,
            )
            InfoRow(stringResource(R.string.profile_settings_email), profile.email, null)
        }
    }
    // Placed after the scaffold so the dialog draws over the page. It renders only while
    // errorMessage is non-empty.
    ErrorDialog(errorMessage, ui.settingsErrorOkLabel)
}

/** Edits the nickname; saving returns the updated profile. */
@Composable
internal fun NicknamePage(
    profile: UserModels.UserProfile,
    onBack: () -> Unit,
    onSaved: (UserModels.UserProfile) -> Unit,
) {
    val context = LocalContext.current
    val client = remember(context) { UserApiClient(context) }
    val scope = rememberCoroutineScope()
    // Seeded once from profile.nickname. The remember call has no key, so a later profile change
    // does not overwrite what the user has typed.
    val nickname = remember { mutableStateOf(profile.nickname) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    BackScaffold(title = ui.nicknameTitle, backIcon = ui.nicknameBackIcon, onBack = onBack) { padding ->
        Column(Modifier.padding(padding).padding(16.dp)) {
            // singleLine keeps the nickname to one line of input.
            OutlinedTextField(
                value = nickname.value,
                onValueChange = { nickname.value = it },
                placeholder = ui.nicknameHint,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // The click launches submitNickname in the page's scope, which is cancelled if the
            // page leaves composition. The button is disabled whenever isLoading is true.
            Button(
                onClick = { scope.launch { submitNickname(onSaved, context, isLoading, client, nickname, errorMessage) } },
                enabled = !isLoading.value,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
            ) {
                Text(stringResource(R.string.nickname_edit_submit))
            }
        }
    }
    ErrorDialog(errorMessage, ui.nicknameErrorOkLabel)
}

@Composable
private fun InfoRow(label: String, value: String, onClick: (() -> Unit)?) {
    // clickable is chained before padding, so the touch target and ripple cover the 16 dp padding
    // too. With a null handler the empty Modifier adds nothing.
    Row(
        Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the label all leftover width, which pushes the value and any arrow to
        // the row's end.
        Text(label, Modifier.weight(1f))
        Text(value, color = MaterialTheme.colorScheme.onSurfaceVariant)
        if (onClick != null) Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
    }
}

/** The message of a failed save or upload, while it is not blank. */
@Composable
private fun ErrorDialog(errorMessage: MutableState<String>, okLabel: @Composable RowScope.() -> Unit) {
    // Both dismissing and the OK button set the message back to empty, which removes the dialog on
    // the next recomposition.
    if (errorMessage.value.isNotEmpty()) {
        AlertDialog(
            onDismissRequest = { errorMessage.value = "" },
            text = { Text(errorMessage.value) },
            confirmButton = { TextButton(onClick = { errorMessage.value = "" }, content = okLabel) },
        )
    }
}
