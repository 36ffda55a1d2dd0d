package cn.pelletec.homeworkjudge.judge

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.CompositionLocalProvider
import androidx.core.app.ActivityOptionsCompat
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
    private var created = 0
    private var authRequired = 0

    @Before fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        email = TestServer.signInNewTeacher()
        val edu = EduApiClient(context)
        val klass = edu.createClass(edu.createGrade("三年级").gradeOID, "一班")
        student = edu.createStudent(klass.classOID, "李雷")
    }

    @After fun tearDown() {
        JudgeWatchWorker.cancel(context)
    }

    private fun s(id: Int, vararg args: Any) = context.getString(id, *args)

    /** The picker answers with [picked]; the notification permission is refused. */
    private var picked: List<Uri> = emptyList()
    private val registryOwner = object : ActivityResultRegistryOwner {
        override val activityResultRegistry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, if (contract is ActivityResultContracts.GetMultipleContents) picked else false)
            }
        }
    }

    /** The page as the Judge home opens it, with the class chosen. */
    private fun open(batch: Boolean) {
        ActivityScenario.launch(MainActivity::class.java).onActivity {
            it.setContent {
                CompositionLocalProvider(LocalActivityResultRegistryOwner provides registryOwner) {
                    TaskCreatePage(batch, { created++ }, { authRequired++ }, {})
                }
            }
        }
        rule.onNodeWithText(s(R.string.task_class_field)).performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("三年级 一班").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("三年级 一班").performClick()
    }

    private fun pick(vararg sizes: Int) {
        picked = sizes.map { Uri.fromFile(File.createTempFile("picked", ".jpg", context.filesDir).apply { writeBytes(ByteArray(it) { 7 }) }) }
        rule.onNodeWithText(s(R.string.task_pick_images)).performScrollTo().performClick()
    }

    /** Submits, waits for [ended] and for the cache copies to be deleted. */
    private fun submit(ended: () -> Boolean = { created > 0 }) {
        rule.onNodeWithText(s(R.string.task_submit)).performScrollTo().performClick()
        rule.waitUntil(10_000, ended)
        rule.waitUntil(5_000) { File(context.cacheDir, "images").list().isNullOrEmpty() }
    }

    @Test fun singleTaskReachesTheServerWithStudentScoreAndUpgrade() {
        open(batch = false)
        rule.onNodeWithText(s(R.string.task_student_field)).performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("李雷").fetchSemanticsNodes().isNotEmpty() }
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
        rule.waitUntil(10_000) { rule.onAllNodesWithText("记叙文标准").fetchSemanticsNodes().isNotEmpty() }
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
        submit { rule.onAllNodesWithText("图片内容为空").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription(s(R.string.task_remove_image)).performClick()
        pick(10)
        server.expireAccessTokens()
        server.revokeRefreshTokens()
        submit { authRequired > 0 }
        assertEquals(listOf(0, 1), listOf(created, authRequired))
    }
}
