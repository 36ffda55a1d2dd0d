package cn.pelletec.homeworkjudge.classroom

import android.content.Context
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import cn.pelletec.homeworkjudge.MainActivity
import cn.pelletec.homeworkjudge.R
import cn.pelletec.homeworkjudge.MainActivityLauncher
import cn.pelletec.homeworkjudge.TestServer
import cn.pelletec.homeworkjudge.network.AuthSession
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J6–J8 through the Class tab, and the error paths of its lists and create dialog. */
@RunWith(RobolectricTestRunner::class)
class ClassTabTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val main = MainActivityLauncher()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private fun text(id: Int) = context.getString(id)

    private fun waitFor(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun confirm() {
        rule.onNodeWithText(text(R.string.common_ok)).performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(androidx.compose.ui.test.isDialog()).fetchSemanticsNodes().isEmpty() }
    }

    private fun openClassTab() {
        main.launch()
        rule.onNodeWithText(text(R.string.tab_class)).performClick()
    }

    @After fun signOut() = AuthSession.clear(context)

    @Test fun createsAGradeAClassInItAndAStudentInThat() {
        TestServer.signInNewTeacher()
        openClassTab()
        waitFor(text(R.string.grade_empty))
        rule.onNodeWithText(text(R.string.grade_create), useUnmergedTree = true).performClick()
        rule.onNodeWithText(text(R.string.grade_option_3)).performClick()
        confirm()
        waitFor(text(R.string.grade_option_3))
        // A second 三年级 is refused by the server, and its message shows in the open dialog.
        rule.onNodeWithText(text(R.string.grade_create), useUnmergedTree = true).performClick()
        rule.onAllNodes(androidx.compose.ui.test.hasText(text(R.string.grade_option_3)))[1].performClick()
        rule.onNodeWithText(text(R.string.common_ok)).performClick()
        waitFor("该年级已存在")
        rule.onNodeWithText(text(R.string.common_cancel)).performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(androidx.compose.ui.test.isDialog()).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText(text(R.string.grade_option_3)).performClick()

        waitFor(text(R.string.class_empty))
        rule.onNodeWithText(text(R.string.class_create), useUnmergedTree = true).performClick()
        rule.onNodeWithText(text(R.string.common_ok)).assertIsNotEnabled()
        rule.onNodeWithText(text(R.string.class_name_hint)).performTextInput("三年级1班")
        confirm()
        waitFor("三年级1班")
        rule.onNodeWithText("三年级1班").performClick()

        waitFor(text(R.string.student_empty))
        rule.onNodeWithText(text(R.string.student_create), useUnmergedTree = true).performClick()
        rule.onNodeWithText(text(R.string.student_name_hint)).performTextInput("张三")
        confirm()
        waitFor("张三")
    }

    @Test fun authErrorInTheListShowsTheEmptyStateAndInTheDialogClosesIt() {
        TestServer.signInNewTeacher()
        TestServer.start().expireAccessTokens()
        TestServer.start().revokeRefreshTokens()
        openClassTab()
        waitFor(text(R.string.grade_empty))
        assertNull(AuthSession.getAccessToken(context))

        TestServer.signInNewTeacher()
        rule.onNodeWithText(text(R.string.grade_create), useUnmergedTree = true).performClick()
        rule.onNodeWithText(text(R.string.grade_option_1)).performClick()
        TestServer.start().expireAccessTokens()
        TestServer.start().revokeRefreshTokens()
        rule.onNodeWithText(text(R.string.common_ok)).performClick()
        rule.waitUntil(10_000) {
            rule.onAllNodes(androidx.compose.ui.test.hasText(text(R.string.grade_option_1))).fetchSemanticsNodes().isEmpty()
        }
        assertNull(AuthSession.getAccessToken(context))
    }
}
