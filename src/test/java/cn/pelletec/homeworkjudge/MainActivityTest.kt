package cn.pelletec.homeworkjudge

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val main = MainActivityLauncher()
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Test fun startsWithThreeTabsAndSwitchesPages() {
        TestServer.start()
        main.launch()
        assertTrue(context is HomeworkJudgeApp)
        rule.onNodeWithText("批改").assertIsDisplayed()
        rule.onNodeWithText("我的").assertIsDisplayed()
        rule.onNodeWithText("班级").performClick()
        rule.onNodeWithText(context.getString(R.string.grade_create), useUnmergedTree = true).assertIsDisplayed()
    }
}
