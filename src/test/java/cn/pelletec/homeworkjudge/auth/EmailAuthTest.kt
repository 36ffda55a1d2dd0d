package cn.pelletec.homeworkjudge.auth

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import cn.pelletec.homeworkjudge.MainActivity
import cn.pelletec.homeworkjudge.R
import cn.pelletec.homeworkjudge.MainActivityLauncher
import cn.pelletec.homeworkjudge.TestServer
import cn.pelletec.homeworkjudge.network.AuthApiClient
import cn.pelletec.homeworkjudge.network.AuthModels
import cn.pelletec.homeworkjudge.network.AuthSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J2-J4: the sign-in flow opened from the 新建年级 button while signed out. */
@RunWith(RobolectricTestRunner::class)
class EmailAuthTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val main = MainActivityLauncher()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = TestServer.start()

    private fun text(id: Int, vararg args: Any) = context.getString(id, *args)
    private fun waitFor(s: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(s).fetchSemanticsNodes().isNotEmpty() }
    private fun type(labelId: Int, value: String) = rule.onNodeWithText(text(labelId)).performTextReplacement(value)
    private fun tap(id: Int) = rule.onNodeWithText(text(id)).performScrollTo().performClick()

    @Before fun openSignIn() {
        AuthSession.clear(context)
        main.launch()
        rule.onNodeWithText("班级").performClick()
        // The FAB's label sits in the unmerged tree only; a touch on it hits the FAB.
        rule.onNodeWithText(text(R.string.grade_create), useUnmergedTree = true).performClick()
        waitFor(text(R.string.email_auth_title))
    }

    @After fun undo() = server.setResendCooldownSeconds(60)

    private fun enterEmail(email: String) {
        type(R.string.email_hint, email)
        tap(R.string.login_next_step)
        waitFor(text(R.string.password_hint))
    }

    /** The flow has saved the session and closed: the page it ended on is gone. */
    private fun assertSignedIn(email: String, lastPageTitle: Int) {
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text(lastPageTitle)).fetchSemanticsNodes().isEmpty() }
        assertNotNull(AuthSession.getAccessToken(context))
        assertEquals(email, AuthSession.getEmail(context))
        rule.onNodeWithText(text(R.string.email_auth_title)).assertDoesNotExist()
    }

    @Test fun j2PasswordSignIn() {
        enterEmail("teacher@example.com")
        type(R.string.password_hint, "wrong-one")
        tap(R.string.login_or_register)
        waitFor("密码错误")
        rule.onNodeWithText(text(R.string.email_auth_title)).assertIsDisplayed()
        type(R.string.password_hint, "teacher123")
        tap(R.string.login_or_register)
        assertSignedIn("teacher@example.com", R.string.email_auth_title)
    }

    @Test fun j3NewEmailWithInviteCodeAndResend() {
        server.setResendCooldownSeconds(1)
        val email = "new${System.nanoTime()}@example.com"
        enterEmail(email)
        type(R.string.password_hint, "secret123")
        type(R.string.invite_title, server.newInviteCode())
        tap(R.string.login_or_register)
        waitFor(text(R.string.verification_title))
        type(R.string.verify_code, "000000")
        tap(R.string.login_next_step)
        waitFor("验证码错误")
        val first = server.lastCodeFor(email)
        waitFor(text(R.string.resend_code))
        Thread.sleep(1100) // the server's cooldown runs on the real clock
        tap(R.string.resend_code)
        waitFor(text(R.string.resend_countdown, 1))
        rule.waitUntil(10_000) { server.lastCodeFor(email) != first }
        type(R.string.verify_code, server.lastCodeFor(email))
        tap(R.string.login_next_step)
        assertSignedIn(email, R.string.verification_title)
    }

    @Test fun j4ForgotPasswordThenNewPasswordWorks() {
        val email = TestServer.signInNewTeacher()
        AuthSession.clear(context)
        enterEmail(email)
        tap(R.string.forgot_password)
        rule.onNodeWithText(text(R.string.common_ok)).performClick()
        waitFor(text(R.string.verification_title))
        type(R.string.verify_code, server.lastCodeFor(email))
        tap(R.string.login_next_step)
        waitFor(text(R.string.reset_password_title))
        type(R.string.new_password_hint, "renewed456")
        tap(R.string.confirm_reset_password)
        assertSignedIn(email, R.string.reset_password_title)
        val client = AuthApiClient(context)
        val step = client.challengeEmail(client.identifyEmail(email).flowToken, "renewed456", null).currentStep
        assertEquals(AuthModels.AuthFlowStep.DONE, step)
    }
}
