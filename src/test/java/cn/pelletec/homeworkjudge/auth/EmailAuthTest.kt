/*
 * Drives the e-mail sign-in flow through the Compose UI against the test server. Each test starts
 * signed out and opens the flow from the class tab's grade-create button. It then walks one path:
 * a password sign-in, a new account with an invite code and a resent code, or a forgotten
 * password. enterEmail moves the flow on to the password step. assertSignedIn checks both the
 * screen and the stored AuthSession. The one server setting a test changes, the resend cooldown,
 * is put back in @After.
 */
package cn.pelletec.homeworkjudge.auth

import androidx.compose.ui.test.*
import cn.pelletec.homeworkjudge.*
import cn.pelletec.homeworkjudge.network.*
import org.junit.*
import org.junit.Assert.*

/** The sign-in flow opened from the 新建年级 button while signed out. */
class EmailAuthTest : UiTest() {
    // performTextReplacement overwrites whatever the field already holds. j2PasswordSignIn relies
    // on this when it types the correct password over the wrong one.
    private fun type(label: Int, value: String) = node(label).performTextReplacement(value)

    @Before fun openSignIn() {
        // Without a stored session, the grade-create button leads to the sign-in page that waitFor
        // expects instead of the grade dialog.
        AuthSession.clear(context)
        main.launch()
        tap("班级")
        fab(R.string.grade_create)
        waitFor(R.string.email_auth_title)
    }

    // The cooldown is set on the server, not in this object, so the 1-second value from j3 would
    // otherwise stay for later tests.
    @After fun undo() = server.setResendCooldownSeconds(60)

    private fun enterEmail(email: String) {
        type(R.string.email_hint, email)
        scrollTap(R.string.login_next_step)
        waitFor(R.string.password_hint)
    }

    /** The flow has saved the session and closed: the page it ended on is gone. */
    private fun assertSignedIn(email: String, lastPageTitle: Int) {
        waitGone(s(lastPageTitle))
        assertFalse(signedOut())
        assertEquals(email, AuthSession.getEmail(context))
        node(R.string.email_auth_title).assertDoesNotExist()
    }

    @Test fun j2PasswordSignIn() {
        enterEmail("teacher@example.com")
        type(R.string.password_hint, "wrong-one")
        scrollTap(R.string.login_or_register)
        waitFor("密码错误")
        node(R.string.email_auth_title).assertIsDisplayed()
        type(R.string.password_hint, "teacher123")
        scrollTap(R.string.login_or_register)
        assertSignedIn("teacher@example.com", R.string.email_auth_title)
    }

    @Test fun j3NewEmailWithInviteCodeAndResend() {
        server.setResendCooldownSeconds(1)
        // nanoTime gives an address not yet registered on each run, so the flow treats it as a new
        // account and takes the invite code.
        val email = "new${System.nanoTime()}@example.com"
        enterEmail(email)
        type(R.string.password_hint, "secret123")
        type(R.string.invite_title, server.newInviteCode())
        scrollTap(R.string.login_or_register)
        waitFor(R.string.verification_title)
        type(R.string.verify_code, "000000")
        scrollTap(R.string.login_next_step)
        waitFor("验证码错误")
        // The code issued for the first attempt is kept so the await below can tell when the
        // resend has produced a different one.
        val first = server.lastCodeFor(email)
        waitFor(R.string.resend_code)
        Thread.sleep(1100) // the server's cooldown runs on the real clock
        scrollTap(R.string.resend_code)
        // A countdown of 1 shows the lowered one-second cooldown restarted after the resend.
        waitFor(R.string.resend_countdown, 1)
        await { server.lastCodeFor(email) != first }
        type(R.string.verify_code, server.lastCodeFor(email))
        scrollTap(R.string.login_next_step)
        assertSignedIn(email, R.string.verification_title)
    }

    @Test fun j4ForgotPasswordThenNewPasswordWorks() {
        // This yields an e-mail already registered on the server. Clearing the session makes the
        // flow start signed out for that account.
        val email = TestServer.signInNewTeacher()
        AuthSession.clear(context)
        enterEmail(email)
        scrollTap(R.string.forgot_password)
        tap(R.string.common_ok)
        waitFor(R.string.verification_title)
        type(R.string.verify_code, server.lastCodeFor(email))
        scrollTap(R.string.login_next_step)
        waitFor(R.string.reset_password_title)
        type(R.string.new_password_hint, "renewed456")
        scrollTap(R.string.confirm_reset_password)
        assertSignedIn(email, R.string.reset_password_title)
        // The new password is also checked through the API: identifyEmail gives a flow token, and
        // challengeEmail with "renewed456" must reach DONE.
        val client = AuthApiClient(context)
        val step = client.challengeEmail(client.identifyEmail(email).flowToken, "renewed456", null).currentStep
        assertEquals(AuthModels.AuthFlowStep.DONE, step)
    }
}
