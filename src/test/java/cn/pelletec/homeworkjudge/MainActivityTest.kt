package cn.pelletec.homeworkjudge

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before fun server() {
        TestServer.start()
    }

    @Test fun startsWithThreeTabsAndSwitchesPages() {
        assertTrue(ApplicationProvider.getApplicationContext<android.content.Context>() is HomeworkJudgeApp)
        rule.onNodeWithText("批改").assertIsDisplayed()
        rule.onNodeWithText("我的").assertIsDisplayed()
        rule.onNodeWithText("班级").performClick()
        rule.onNodeWithText(rule.activity.getString(R.string.grade_create)).assertIsDisplayed()
    }
}
