package cn.pelletec.homeworkjudge.profile

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.pelletec.homeworkjudge.BuildConfig
import cn.pelletec.homeworkjudge.MainActivity
import cn.pelletec.homeworkjudge.R
import cn.pelletec.homeworkjudge.TestServer
import cn.pelletec.homeworkjudge.network.AppApiClient
import cn.pelletec.homeworkjudge.network.AuthSession
import cn.pelletec.homeworkjudge.network.UserApiClient
import cn.pelletec.homeworkjudge.settings.AppearanceSettings
import java.io.File
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import androidx.work.testing.WorkManagerTestInitHelper
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileTabTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = TestServer.start()
    private var scenario: ActivityScenario<MainActivity>? = null

    private fun s(id: Int, vararg args: Any) = context.getString(id, *args)
    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }
    private fun openProfileTab() {
        launch()
        click("我的")
    }
    private fun openEntry(entry: Int) {
        openProfileTab()
        waitFor(s(entry))
        click(s(entry))
    }

    @After fun restore() {
        scenario?.close()
        AppearanceSettings.setMode(context, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        server.setLatestVersion(3, "1.0.2", "当前已是最新版本", false)
    }

    @Test fun signedInShowsProfile() {
        val email = TestServer.signInNewTeacher()
        openProfileTab()
        waitFor(s(R.string.profile_email_account, email))
        rule.onNodeWithText(s(R.string.profile_uid, UserApiClient(context).profile().uid)).assertExists()
    }

    @Test fun authErrorShowsSignInCard() {
        TestServer.signInNewTeacher()
        server.expireAccessTokens()
        server.revokeRefreshTokens()
        openProfileTab()
        waitFor(s(R.string.profile_login_title))
        assertNull(AuthSession.getAccessToken(context))
    }

    @Test fun nicknameSaves() {
        TestServer.signInNewTeacher()
        openEntry(R.string.profile_settings_title)
        click(s(R.string.profile_settings_nickname))
        rule.onNode(hasSetTextAction()).performTextReplacement("新昵称")
        click(s(R.string.nickname_edit_submit))
        waitFor(s(R.string.profile_settings_title))
        rule.onNodeWithText("新昵称").assertExists()
        assertEquals("新昵称", UserApiClient(context).profile().nickname)
    }

    /** Picks a "device" image holding these bytes on the profile settings page. */
    private fun pickAvatar(bytes: ByteArray) {
        TestServer.signInNewTeacher()
        openEntry(R.string.profile_settings_title)
        click(s(R.string.profile_settings_edit_avatar))
        val picked = File(context.cacheDir, "picked.png").apply { writeBytes(bytes) }
        scenario!!.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        }
    }

    private fun copiesLeft() = File(context.cacheDir, "images").listFiles().orEmpty().size

    @Test fun avatarUploadsAndShows() {
        pickAvatar(Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="))
        val nickname = UserApiClient(context).profile().nickname
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription(nickname).fetchSemanticsNodes().isNotEmpty() }
        assertNotNull(UserApiClient(context).profile().avatarUrl)
        assertEquals(0, copiesLeft())
    }

    @Test fun failedUploadShowsMessageAndDeletesCopy() {
        pickAvatar(ByteArray(0))
        // The server's message shows in a dialog with an OK button.
        val okInDialog = hasText(s(R.string.common_ok)) and hasAnyAncestor(isDialog())
        rule.waitUntil(10_000) { rule.onAllNodes(okInDialog).fetchSemanticsNodes().isNotEmpty() }
        assertNull(UserApiClient(context).profile().avatarUrl)
        assertEquals(0, copiesLeft())
    }

    @Test fun inviteCodeGeneratesAndCopies() {
        TestServer.signInNewTeacher()
        openEntry(R.string.invite_title)
        waitFor(s(R.string.invite_empty_title))
        rule.onNodeWithText(s(R.string.invite_generate), useUnmergedTree = true).performClick()
        waitFor(s(R.string.invite_dialog_title))
        click(s(R.string.common_copy))
        assertEquals(s(R.string.invite_copied), ShadowToast.getTextOfLatestToast())
        val code = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        click(s(R.string.common_ok))
        waitFor(code)
        rule.onNodeWithText(s(R.string.invite_status_unused)).assertExists()
    }

    @Test fun appearanceDarkAppliesAndIsSaved() {
        TestServer.signInNewTeacher()
        openEntry(R.string.settings_title)
        rule.onNodeWithText(s(R.string.settings_version, BuildConfig.VERSION_NAME)).assertExists()
        click(s(R.string.settings_appearance))
        click(s(R.string.settings_appearance_dark))
        rule.waitForIdle()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppearanceSettings.getMode(context))
    }

    @Test fun logoutEndsSession() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        TestServer.signInNewTeacher()
        openEntry(R.string.settings_title)
        click(s(R.string.logout))
        rule.onNode(hasText(s(R.string.logout)) and hasAnyAncestor(isDialog())).performClick()
        waitFor(s(R.string.profile_login_title))
        assertNull(AuthSession.getAccessToken(context))
    }

    @Test fun newerVersionOffersUpdate() {
        server.setLatestVersion(4, "1.0.3", "", false)
        launch()
        waitFor(s(R.string.update_title, "1.0.3"))
        rule.onNodeWithText(s(R.string.update_default_note)).assertExists()
        rule.onNodeWithText(s(R.string.update_later)).assertExists()
        click(s(R.string.update_now))
        scenario!!.onActivity { activity ->
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(AppApiClient.absoluteUrl("/api/app/download"), intent.dataString)
        }
    }

    @Test fun forcedUpdateHasNoLater() {
        server.setLatestVersion(4, "1.0.3", "修复", true)
        launch()
        waitFor("修复")
        rule.onNodeWithText(s(R.string.update_later)).assertDoesNotExist()
    }
}
