/*
 * Runs the Profile tab as a small state machine. A saved page value picks which screen fills the
 * tab, and the loaded profile, a signed-out flag and a loading flag decide what the home screen
 * shows. An effect keyed on sessionKey either loads the profile on the IO dispatcher or, with no
 * access token, marks the tab signed out. The sub-pages get callbacks that move page back to HOME
 * or PROFILE and write a new profile into the shared state. Avatar fetches and decodes a picture
 * on the IO dispatcher and falls back to an icon.
 */
package cn.pelletec.homeworkjudge.profile

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import cn.pelletec.homeworkjudge.R
import cn.pelletec.homeworkjudge.loadUserProfile
import cn.pelletec.homeworkjudge.network.AppApiClient
import cn.pelletec.homeworkjudge.network.AuthSession
import cn.pelletec.homeworkjudge.network.UserApiClient
import cn.pelletec.homeworkjudge.network.UserModels
import cn.pelletec.homeworkjudge.runPageCall
import cn.pelletec.homeworkjudge.settings.SettingsPage

import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Selects the screen the tab shows. HOME is the card list; every other value replaces it entirely.
 */
private enum class ProfilePage { HOME, PROFILE, NICKNAME, INVITE, SETTINGS }

/**
 * The Profile tab: a sign-in card while signed out, else the profile with entries to the profile
 * settings, the invite codes and the settings, which open over it.
 */
@Composable
fun ProfileTabPage(sessionKey: Int, onAuthRequired: () -> Unit, onLoggedOut: () -> Unit) {
    val context = LocalContext.current
    val client = remember(context) { UserApiClient(context) }
    // rememberSaveable keeps the page across activity recreation, but profile below is plain
    // remembered state. A recreated tab therefore starts with page set and profile null until the
    // effect reloads it.
    var page by rememberSaveable { mutableStateOf(ProfilePage.HOME) }
    var profile by remember { mutableStateOf<UserModels.UserProfile?>(null) }
    var signedOut by remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(false) }
    // Used by the no-token branch and handed to runPageCall. It drops the profile, so the home
    // screen switches to the sign-in card.
    val showSignedOut = {
        profile = null
        signedOut = true
    }

    // Runs again only when sessionKey changes. With the same key the current profile stays.
    LaunchedEffect(sessionKey) {
        // With no stored token there is nothing to load, so the tab goes straight to the sign-in
        // card without a network call.
        if (AuthSession.getAccessToken(context) == null) {
            showSignedOut()
            return@LaunchedEffect
        }
        // A 401 here means the session is gone: the tab shows its sign-in card.
        runPageCall(context, showSignedOut, loading) {
            // The load runs on the IO dispatcher, and the result is assigned back in the effect's
            // context.
            profile = withContext(Dispatchers.IO) { loadUserProfile(client) }
            // signedOut is cleared only after a successful load, so a failed call leaves the flag
            // as it was.
            signedOut = false
        }
    }

    // Shared back action for the settings, invite and profile pages. The nickname page returns to
    // PROFILE instead.
    val back = { page = ProfilePage.HOME }
    // Copied into a local val so the null checks below smart-cast. A delegated var cannot be
    // smart-cast.
    val current = profile
    // Order matters. Settings and invite need no profile and are checked first, while the profile
    // and nickname pages also need a loaded one. For example, with page PROFILE right after
    // recreation and profile still null, control falls through to the home column.
    when {
        // Logging out resets page to HOME before calling onLoggedOut, so the tab no longer points
        // at settings afterwards.
        page == ProfilePage.SETTINGS -> SettingsPage(onBack = back, onLoggedOut = {
            page = ProfilePage.HOME
            onLoggedOut()
        })
        page == ProfilePage.INVITE -> InviteCodesPage(onBack = back, onAuthRequired = onAuthRequired)
        current != null && page == ProfilePage.PROFILE -> ProfileSettingsPage(
            profile = current,
            onBack = back,
            onEditNickname = { page = ProfilePage.NICKNAME },
            onProfileUpdated = { profile = it },
        )
        // Saving writes the new profile into the shared state and returns to the profile settings
        // page, which then shows the new nickname.
        current != null && page == ProfilePage.NICKNAME -> NicknamePage(
            profile = current,
            onBack = { page = ProfilePage.PROFILE },
            onSaved = {
                profile = it
                page = ProfilePage.PROFILE
            },
        )
        else -> Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {
            // signedOut wins over any profile, and a profile alone gives the main card and
            // entries. With neither, loading true shows a spinner and loading false leaves the
            // column empty.
            if (signedOut) {
                // The whole card is the tap target that asks the host to start sign-in.
                Card(onClick = onAuthRequired, modifier = Modifier.fillMaxWidth()) {
                    Row(Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.AccountCircle, contentDescription = null, Modifier.size(64.dp))
                        Spacer(Modifier.width(16.dp))
                        Column {
                            Text(stringResource(R.string.profile_login_title), style = MaterialTheme.typography.titleLarge)
                            Text(stringResource(R.string.profile_login_summary), style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
            } else if (current != null) {
                Card(Modifier.fillMaxWidth()) {
                    Row(Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
                        Avatar(current, 64.dp)
                        Spacer(Modifier.width(16.dp))
                        Column {
                            Text(current.nickname, style = MaterialTheme.typography.titleLarge)
                            Text(stringResource(R.string.profile_uid, current.uid), style = MaterialTheme.typography.bodyMedium)
                            Text(stringResource(R.string.profile_email_account, current.email), style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
                Spacer(Modifier.size(16.dp))
                Card(Modifier.fillMaxWidth()) {
                    // Each entry only changes page; the when above then draws the chosen sub-page
                    // in place of this column.
                    EntryRow(Icons.Filled.Person, R.string.profile_settings_title) { page = ProfilePage.PROFILE }
                    EntryRow(Icons.Filled.CardGiftcard, R.string.invite_title) { page = ProfilePage.INVITE }
                    EntryRow(Icons.Filled.Settings, R.string.settings_title) { page = ProfilePage.SETTINGS }
                }
            } else if (loading.value) {
                CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
            }
        }
    }
}

@Composable
private fun EntryRow(icon: ImageVector, textRes: Int, onClick: () -> Unit) {
    // clickable precedes padding, so the whole padded row responds to a touch. The label's weight
    // pushes the arrow to the end.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null)
        Spacer(Modifier.width(16.dp))
        Text(stringResource(textRes), Modifier.weight(1f))
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
    }
}

/** The avatar image (described by the nickname) once its bytes are read, else a person icon. */
@Composable
internal fun Avatar(profile: UserModels.UserProfile, size: Dp) {
    val url = profile.avatarUrl
    // Keyed on url, so a new url restarts the producer and cancels the old load. The value starts
    // as null, so the icon shows until a bitmap arrives, and a null url skips loading entirely.
    val bitmap by produceState<ImageBitmap?>(null, url) {
        value = if (url == null) null else withContext(Dispatchers.IO) {
            // A failed read leaves the icon in place.
            runCatching {
                // decodeStream returns null for bytes it cannot decode, and the safe call then
                // yields null, so undecodable data also leaves the icon. use closes the stream in
                // every case.
                URL(AppApiClient.absoluteUrl(url)).openStream().use { BitmapFactory.decodeStream(it) }?.asImageBitmap()
            }.getOrNull()
        }
    }
    // The image and the icon share the same size and circle clip, so the layout does not shift
    // when the picture arrives.
    val modifier = Modifier.size(size).clip(CircleShape)
    val image = bitmap
    if (image != null) {
        // Crop fills the circle without stretching a non-square picture and trims the overflow.
        Image(image, contentDescription = profile.nickname, modifier = modifier, contentScale = ContentScale.Crop)
    } else {
        // The fallback has no description, so only a real picture is announced, by the nickname.
        Icon(Icons.Filled.AccountCircle, contentDescription = null, modifier = modifier)
    }
}
