/*
 * Tests the profile tab and the pages behind its entries through the UI. Saves are confirmed by
 * reading the server's profile through UserApiClient. openEntry signs in a new teacher, opens the
 * tab and taps one entry. The avatar tests answer the picker the activity started. @After puts
 * back the appearance mode and the server's latest-version record. The update tests raise that
 * record so the app offers an update on launch.
 */
package cn.pelletec.homeworkjudge.profile

import android.content.*
import android.net.Uri
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.*
import cn.pelletec.homeworkjudge.*
import cn.pelletec.homeworkjudge.network.*
import cn.pelletec.homeworkjudge.settings.AppearanceSettings
import java.util.Base64
import org.junit.*
import org.junit.Assert.*

class ProfileTabTest : UiTest() {
    private fun openProfileTab() {
        main.launch()
        tap("我的")
    }
    private fun openEntry(entry: Int) {
        TestServer.signInNewTeacher()
        openProfileTab()
        waitFor(entry)
        tap(entry)
    }

    private fun profile() = UserApiClient(context).profile()

    @After fun restore() {
        AppearanceSettings.setMode(context, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        server.setLatestVersion(3, "1.0.2", "当前已是最新版本", false)
    }

    @Test fun signedInShowsProfile() {
        val email = TestServer.signInNewTeacher()
        openProfileTab()
        waitFor(R.string.profile_email_account, email)
        // The UID text is formatted with the uid the API returns for the same account.
        node(R.string.profile_uid, profile().uid).assertExists()
    }

    @Test fun authErrorShowsSignInCard() {
        TestServer.signInNewTeacher()
        endSession()
        openProfileTab()
        waitFor(R.string.profile_login_title)
        assertTrue(signedOut())
    }

    @Test fun nicknameSaves() {
        openEntry(R.string.profile_settings_title)
        tap(R.string.profile_settings_nickname)
        onNode(hasSetTextAction()).performTextReplacement("新昵称")
        tap(R.string.nickname_edit_submit)
        waitFor(R.string.profile_settings_title)
        onNodeWithText("新昵称").assertExists()
        assertEquals("新昵称", profile().nickname)
    }

    private fun pickAvatar(bytes: ByteArray) {
        tap(R.string.profile_settings_edit_avatar)
        // answerPicker returns the intent the app used to open the picker, so its action can be
        // checked.
        val request = main.scenario.answerPicker(Intent().setData(Uri.fromFile(imageFile(bytes))))
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
    }

    @Test fun failedAvatarUploadShowsMessageThenUploadShows() {
        openEntry(R.string.profile_settings_title)
        // An empty file is refused: an error dialog opens, no avatar is saved, and the cache copy
        // is still removed.
        pickAvatar(ByteArray(0))
        waitFor(inDialog(R.string.common_ok))
        assertNull(profile().avatarUrl)
        assertTrue(noCacheCopies())
        tapInDialog(R.string.common_ok)
        // The decoded bytes are an upload the server accepts, unlike the empty one.
        pickAvatar(Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="))
        val nickname = profile().nickname
        // The avatar's content description is the nickname, so this waits for the uploaded avatar
        // to be shown.
        waitFor(hasContentDescription(nickname))
        assertNotNull(profile().avatarUrl)
        assertTrue(noCacheCopies())
    }

    @Test fun inviteCodeGeneratesAndCopies() {
        openEntry(R.string.invite_title)
        waitFor(R.string.invite_empty_title)
        fab(R.string.invite_generate)
        waitFor(R.string.invite_dialog_title)
        tap(R.string.common_copy)
        assertEquals(s(R.string.invite_copied), lastToast())
        // The clipboard gives the generated code, which must then be listed as unused.
        val code = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        tap(R.string.common_ok)
        waitFor(code)
        node(R.string.invite_status_unused).assertExists()
    }

    @Test fun appearanceDarkAppliesAndIsSaved() {
        openEntry(R.string.settings_title)
        // The settings page shows BuildConfig.VERSION_NAME.
        node(R.string.settings_version, BuildConfig.VERSION_NAME).assertExists()
        tap(R.string.settings_appearance)
        tap(R.string.settings_appearance_dark)
        // Waits for the UI to settle so the mode change is applied before both checks.
        waitForIdle()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppearanceSettings.getMode(context))
    }

    @Test fun logoutEndsSession() {
        openEntry(R.string.settings_title)
        tap(R.string.logout)
        tapInDialog(R.string.logout)
        waitFor(R.string.profile_login_title)
        assertTrue(signedOut())
    }

    @Test fun newerVersionOffersUpdate() {
        // An empty note makes the dialog fall back to the default note, and an update that is not
        // forced keeps the later button.
        server.setLatestVersion(4, "1.0.3", "", false)
        main.launch()
        waitFor(R.string.update_title, "1.0.3")
        node(R.string.update_default_note).assertExists()
        node(R.string.update_later).assertExists()
        tap(R.string.update_now)
        val intent = main.scenario.nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Update now opens a VIEW intent at the URL absoluteUrl builds for the download path.
        assertEquals(AppApiClient.absoluteUrl("/api/app/download"), intent.dataString)
    }

    @Test fun forcedUpdateHasNoLater() {
        server.setLatestVersion(4, "1.0.3", "修复", true)
        main.launch()
        waitFor("修复")
        // A forced update shows its note but has no later button.
        node(R.string.update_later).assertDoesNotExist()
    }
}
