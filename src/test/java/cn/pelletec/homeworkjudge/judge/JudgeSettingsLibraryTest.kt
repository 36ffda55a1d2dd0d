package cn.pelletec.homeworkjudge.judge

import android.content.Context
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import cn.pelletec.homeworkjudge.MainActivity
import cn.pelletec.homeworkjudge.R
import cn.pelletec.homeworkjudge.MainActivityLauncher
import cn.pelletec.homeworkjudge.TestServer
import cn.pelletec.homeworkjudge.network.AuthSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class JudgeSettingsLibraryTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val main = MainActivityLauncher()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun s(id: Int) = context.getString(id)
    private fun waitFor(text: String, present: Boolean = true) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present }
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()
    private fun tapInDialog(text: String) = rule.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()
    // The extended FAB keeps its label out of the merged tree.
    private fun fab(label: Int) = rule.onNodeWithText(s(label), useUnmergedTree = true).performClick()
    private fun saveDialog() {
        tapInDialog(s(R.string.common_save))
        rule.waitUntil(10_000) { rule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
    }
    private fun field(label: Int) = rule.onNode(hasText(s(label)) and hasSetTextAction())

    @Before fun setUp() {
        TestServer.signInNewTeacher()
        main.launch()
    }

    private fun openLibrary(title: Int) {
        tap(s(R.string.judge_settings_title))
        waitFor(s(title))
        rule.onNodeWithText(s(title)).performScrollTo().performClick()
    }

    @Test fun judgeSettingSavedReadsBackOnReopen() {
        tap(s(R.string.judge_settings_title))
        waitFor(s(R.string.judge_dim_language))
        rule.onNodeWithText(s(R.string.judge_dim_language)).assertIsSelected().performClick()
        rule.onNodeWithText(s(R.string.common_save)).performScrollTo().performClick()
        waitFor(s(R.string.task_mode_single))
        assertEquals(s(R.string.settings_saved), ShadowToast.getTextOfLatestToast())
        tap(s(R.string.judge_settings_title))
        waitFor(s(R.string.judge_dim_language))
        rule.onNodeWithText(s(R.string.judge_dim_language)).assertIsNotSelected()
    }

    @Test fun promptAddedEditedDeleted() {
        openLibrary(R.string.prompt_manage_title)
        waitFor(s(R.string.prompt_system_group))
        fab(R.string.prompt_add)
        field(R.string.prompt_title_hint).performTextInput("春天来了")
        field(R.string.prompt_content_hint).performTextInput("写一写春天")
        saveDialog()
        waitFor("春天来了")
        rule.onNodeWithContentDescription(s(R.string.common_edit)).performClick()
        field(R.string.prompt_title_hint).performTextReplacement("夏天来了")
        saveDialog()
        waitFor("夏天来了")
        rule.onNodeWithContentDescription(s(R.string.common_delete)).performClick()
        tapInDialog(s(R.string.common_delete))
        waitFor("夏天来了", present = false)
    }

    @Test fun standardAddedEditedDeleted() {
        openLibrary(R.string.standard_manage_title)
        waitFor(s(R.string.standard_empty))
        fab(R.string.standard_add)
        field(R.string.standard_name_hint).performTextInput("记叙文")
        saveDialog()
        waitFor("记叙文")
        rule.onNodeWithContentDescription(s(R.string.common_edit)).performClick()
        field(R.string.standard_name_hint).performTextReplacement("说明文")
        saveDialog()
        waitFor("说明文")
        rule.onNodeWithContentDescription(s(R.string.common_delete)).performClick()
        tapInDialog(s(R.string.common_delete))
        waitFor(s(R.string.standard_empty))
    }

    /** A refused save keeps the dialog with the server's message; a lost session asks for sign-in. */
    @Test fun refusedSaveKeepsDialogAndAuthErrorClearsSession() {
        openLibrary(R.string.prompt_manage_title)
        waitFor(s(R.string.prompt_system_group))
        fab(R.string.prompt_add)
        tapInDialog(s(R.string.common_save))
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "标题不能为空" }
        field(R.string.prompt_title_hint).performTextInput("秋天")
        TestServer.start().expireAccessTokens()
        TestServer.start().revokeRefreshTokens()
        saveDialog()
        assertNull(AuthSession.getAccessToken(context))
    }
}
