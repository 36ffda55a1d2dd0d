/*
 * Launches the main activity and checks that the application context is a HomeworkJudgeApp and
 * that two tab labels are shown. It then taps a third label and expects that page's create button
 * in the unmerged tree.
 */
package cn.pelletec.homeworkjudge

import androidx.compose.ui.test.*
import org.junit.Assert.assertTrue
import org.junit.Test

class MainActivityTest : UiTest() {
    @Test fun startsWithThreeTabsAndSwitchesPages() {
        main.launch()
        assertTrue(context is HomeworkJudgeApp)
        onNodeWithText("批改").assertIsDisplayed()
        onNodeWithText("我的").assertIsDisplayed()
        tap("班级")
        onNodeWithText(s(R.string.grade_create), useUnmergedTree = true).assertIsDisplayed()
    }
}
