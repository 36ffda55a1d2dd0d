package cn.pelletec.homeworkjudge.judge

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import cn.pelletec.homeworkjudge.JudgeWatchWorker
import cn.pelletec.homeworkjudge.MainActivity
import cn.pelletec.homeworkjudge.R
import cn.pelletec.homeworkjudge.TestServer
import cn.pelletec.homeworkjudge.network.EduApiClient
import cn.pelletec.homeworkjudge.network.EduModels
import cn.pelletec.homeworkjudge.network.LibraryApiClient
import com.google.gson.JsonParser
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TaskCreatePageTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = TestServer.start()
    private lateinit var email: String
    private lateinit var student: EduModels.Student
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        email = TestServer.signInNewTeacher()
        val edu = EduApiClient(context)
        val klass = edu.createClass(edu.createGrade("三年级").gradeOID, "一班")
        student = edu.createStudent(klass.classOID, "李雷")
    }

    @After fun tearDown() {
        scenario?.close()
        JudgeWatchWorker.cancel(context)
        WorkManagerTestInitHelper.closeWorkDatabase()
    }

    private fun s(id: Int, vararg args: Any) = context.getString(id, *args)
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun home() = shown(s(R.string.judge_home_single_hint))

    /** Opens the page from the Judge home and chooses the class. */
    private fun open(batch: Boolean) {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText(s(if (batch) R.string.task_mode_batch else R.string.task_mode_single)).performClick()
        // The field, not the 班级 tab of the bottom bar.
        rule.onNode(hasText(s(R.string.task_class_field)) and SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)).performClick()
        rule.waitUntil(10_000) { shown("三年级 一班") }
        rule.onNodeWithText("三年级 一班").performClick()
    }

    /** Taps the picker button and answers the device picker with files of these sizes. */
    private fun pick(vararg sizes: Int) {
        rule.onNodeWithText(s(R.string.task_pick_images)).performScrollTo().performClick()
        val uris = sizes.map { Uri.fromFile(File.createTempFile("picked", ".jpg", context.filesDir).apply { writeBytes(ByteArray(it) { 7 }) }) }
        val clip = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        scenario!!.onActivity {
            shadowOf(it).receiveResult(shadowOf(it).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        }
    }

    /** Submits, waits for [ended] and for the cache copies to be deleted. */
    private fun submit(ended: () -> Boolean = ::home) {
        rule.onNodeWithText(s(R.string.task_submit)).performScrollTo().performClick()
        rule.waitUntil(10_000, ended)
        rule.waitUntil(5_000) { File(context.cacheDir, "images").list().isNullOrEmpty() }
    }

    @Test fun singleTaskReachesTheServerWithStudentScoreAndUpgrade() {
        open(batch = false)
        rule.onNodeWithText(s(R.string.task_student_field)).performClick()
        rule.waitUntil(10_000) { shown("李雷") }
        rule.onNodeWithText("李雷").performClick()
        pick(100, 200)
        rule.onNodeWithText(s(R.string.task_selected_images, 2)).assertExists()
        rule.onNodeWithText(s(R.string.task_full_score_field)).performScrollTo().performClick()
        rule.onNodeWithText(s(R.string.task_full_score_option, 50)).performClick()
        rule.onNodeWithText(s(R.string.task_upgrade_requirement)).performScrollTo().performTextInput("加强细节描写")
        submit()
        val task = server.tasksOf(email).single()
        assertEquals(listOf(student.studentOID, 50, "加强细节描写", 2), listOf(task.studentOID, task.fullScore, task.upgradeRequirement, task.imageCount))
    }

    @Test fun batchOfThreeImagesForAClass() {
        open(batch = true)
        pick(10, 20, 30)
        submit()
        val tasks = server.tasksOf(email)
        assertEquals(3, tasks.size)
        assertEquals(1, tasks.map { it.batchOID }.toSet().size)
    }

    @Test fun titledRequirementWithStandardArrivesAsJson() {
        val standard = LibraryApiClient(context).saveStandard(null, "记叙文标准", "六要素齐全")
        open(batch = false)
        rule.onNodeWithText(s(R.string.requirement_entry)).performScrollTo().performClick()
        rule.onNodeWithText(s(R.string.requirement_type_titled)).performClick()
        rule.onNodeWithText(s(R.string.grade_option_3)).performClick()
        rule.onNodeWithText(s(R.string.requirement_essay_title_hint)).performScrollTo().performTextInput("我的妈妈")
        rule.onNodeWithText(s(R.string.word_limit_option, 400)).performScrollTo().performClick()
        rule.onNodeWithText(s(R.string.requirement_standard_section)).performScrollTo().performClick()
        rule.waitUntil(10_000) { shown("记叙文标准") }
        rule.onNodeWithText("记叙文标准").performClick()
        rule.onNodeWithText(s(R.string.common_ok)).performScrollTo().performClick()
        rule.onNodeWithText(s(R.string.requirement_summary_titled, "我的妈妈")).assertExists()
        pick(10)
        submit()
        assertEquals(
            JsonParser.parseString("""{"type":"titled","gradeLevel":"三年级","title":"我的妈妈","wordLimit":400,""" +
                """"standardOID":"${standard.standardOID}","standardName":"记叙文标准","standardContent":"六要素齐全"}"""),
            JsonParser.parseString(server.tasksOf(email).single().requirement),
        )
    }

    @Test fun watchPostsTheDoneNoticeWhenTheTaskEnds() {
        server.setJudgeDelayMillis(2_000)
        try {
            open(batch = false)
            pick(10)
            submit()
            val workManager = WorkManager.getInstance(context)
            val id = workManager.getWorkInfosForUniqueWork("judge_watch").get().single().id
            WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(id)
            val deadline = System.currentTimeMillis() + 30_000
            while (!workManager.getWorkInfoById(id).get()!!.state.isFinished && System.currentTimeMillis() < deadline) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(100)
            }
            val title = server.tasksOf(email).single().title
            val notices = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
            assertEquals(listOf(s(R.string.notify_single_done, title)), notices.map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() })
        } finally {
            server.setJudgeDelayMillis(3_000)
        }
    }

    @Test fun serverErrorStaysOnThePageAndAuthErrorAsksForSignIn() {
        open(batch = false)
        pick(0)
        submit { shown("图片内容为空") }
        rule.onNodeWithContentDescription(s(R.string.task_remove_image)).performClick()
        pick(10)
        server.expireAccessTokens()
        server.revokeRefreshTokens()
        submit { shown(s(R.string.email_auth_summary)) }
        assertEquals(false, home())
    }
}
