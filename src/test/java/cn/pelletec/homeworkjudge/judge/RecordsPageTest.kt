package cn.pelletec.homeworkjudge.judge

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.pelletec.homeworkjudge.MainActivity
import cn.pelletec.homeworkjudge.R
import cn.pelletec.homeworkjudge.MainActivityLauncher
import cn.pelletec.homeworkjudge.TestServer
import cn.pelletec.homeworkjudge.network.AuthSession
import cn.pelletec.homeworkjudge.network.EduApiClient
import cn.pelletec.homeworkjudge.network.TaskApiClient
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Records, task and batch actions, the result page, export and export options; from MainActivity's records card. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RecordsPageTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val main = MainActivityLauncher()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = TestServer.start()
    private val tasks by lazy { TaskApiClient(context) }
    private lateinit var email: String
    private lateinit var classOID: String
    private lateinit var studentOID: String
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun setUp() {
        email = TestServer.signInNewTeacher()
        server.setJudgeDelayMillis(30)
        val edu = EduApiClient(context)
        classOID = edu.createClass(edu.createGrade("三年级").gradeOID, "一班").classOID
        studentOID = edu.createStudent(classOID, "小明").studentOID
    }

    @After fun tearDown() {
        server.setJudgeFailing(false)
        server.setJudgeDelayMillis(3000)
    }

    private fun text(id: Int, vararg args: Any) = context.getString(id, *args)
    private fun image(n: Int) = File(context.cacheDir, "essay$n.jpg").apply { writeBytes(byteArrayOf(1, n.toByte())) }
    private fun post(title: String) =
        tasks.create(listOf(image(title.hashCode())), studentOID, classOID, null, null, """{"title":"$title"}""", emptyList()).taskOID
    private fun awaitJudged() {
        while (server.tasksOf(email).any { it.status() == "queued" || it.status() == "processing" }) Thread.sleep(10)
    }
    private fun create(title: String, failing: Boolean = false): String {
        server.setJudgeFailing(failing)
        return post(title).also { awaitJudged(); server.setJudgeFailing(false) }
    }

    private fun openRecords() {
        scenario = main.launch()
        rule.onNodeWithText(text(R.string.tab_judge)).performClick()
        rule.onNodeWithText(text(R.string.judge_records)).performClick()
    }
    private fun openResult(title: String) {
        openRecords()
        waitFor(title)
        rule.onNodeWithText(title).performClick()
        waitFor(text(R.string.task_export))
    }
    private fun waitFor(text: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    private fun waitGone(text: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }
    private fun tap(id: Int, vararg args: Any) = rule.onNodeWithText(text(id, *args)).performClick()
    private fun tapMenuOf(title: String) = rule.onNode(hasClickAction() and hasAnyAncestor(hasText(title))).performClick()
    private fun tapInDialog(id: Int) = rule.onNode(hasText(text(id)) and hasAnyAncestor(isDialog())).performClick()

    @Test fun filtersNarrowTheListAndScrollLoadsTheNextPage() {
        create("失败作文", failing = true)
        (1..21).forEach { post("作文$it") }
        awaitJudged()
        openRecords()
        waitFor("作文21")
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("作文2"))
        waitFor("作文1")
        tap(R.string.judge_filter_open)
        waitFor("失败作文")
        waitGone("作文21")
        tap(R.string.judge_filter_all)
        tap(R.string.judge_filter_time)
        tap(R.string.judge_filter_time_week)
        tapInDialog(R.string.judge_filter_done)
        waitFor("作文21")
        rule.onNode(hasSetTextAction()).performTextInput("作文7")
        rule.onNode(hasSetTextAction()).performImeAction()
        waitFor(text(R.string.task_status_completed))
        rule.onNodeWithText(text(R.string.task_status_completed)).assertExists()
    }

    @Test fun failedTaskRetriedTurnsCompletedAndDeletedTaskLeaves() {
        val failed = create("待重试", failing = true)
        create("待删除")
        openRecords()
        waitFor("待重试")
        tap(R.string.task_retry)
        waitGone(text(R.string.task_status_failed))
        rule.waitUntil(10_000) { tasks.detail(failed).status == "completed" }
        tapMenuOf("待删除")
        tap(R.string.task_delete)
        rule.onNodeWithText(text(R.string.task_delete_confirm)).assertExists()
        tapInDialog(R.string.common_ok)
        waitGone("待删除")
        rule.onNodeWithText("待重试").assertExists()
    }

    @Test fun batchRetriesItsFailedTasksAndIsDeleted() {
        server.setJudgeFailing(true)
        val batch = tasks.createBatch(listOf(image(1), image(2)), classOID, null, emptyList()).batchOID
        awaitJudged()
        server.setJudgeFailing(false)
        openRecords()
        tap(R.string.task_mode_batch)
        waitFor(text(R.string.task_batch_summary, 2, 0, 2))
        tap(R.string.task_batch_expand)
        waitFor("一班的作文（第2篇）")
        rule.onNodeWithContentDescription(text(R.string.task_batch_actions)).performClick()
        tap(R.string.task_batch_retry_failed)
        rule.onNodeWithText(text(R.string.task_batch_retry_failed_confirm, 2)).assertExists()
        tapInDialog(R.string.common_ok)
        rule.waitUntil(10_000) { tasks.batchTasks(batch).all { it.status == "completed" } }
        rule.onNodeWithContentDescription(text(R.string.task_batch_actions)).performClick()
        tap(R.string.task_batch_delete)
        tapInDialog(R.string.common_ok)
        waitFor(text(R.string.judge_empty))
    }

    @Test fun resultShowsTheJudgedMarkdownOrTheFailure() {
        create("未通过", failing = true)
        create("春天")
        openRecords()
        waitFor("未通过")
        rule.onNodeWithText("未通过").performClick()
        waitFor(text(R.string.task_failed_title))
        rule.onNodeWithText("AI 批改服务暂时不可用，请稍后重试").assertExists()
        rule.onAllNodesWithContentDescription(text(R.string.common_back)).onLast().performClick()
        rule.onNodeWithText("春天").performClick()
        waitFor("《春天》批改结果")
        rule.onNodeWithText("各维度评价").assertExists()
    }

    @Test fun exportSharesAFileOfTheChosenType() {
        val oid = create("春天")
        openResult("春天")
        tap(R.string.task_export)
        tap(R.string.task_export_pdf)
        var chooser: Intent? = null
        rule.waitUntil(10_000) { scenario.onActivity { chooser = shadowOf(it).nextStartedActivity }; chooser != null }
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "application/pdf", send.action to send.type)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("cn.pelletec.homeworkjudge.fileprovider", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
        assertTrue(File(context.cacheDir, "exports/$oid.pdf").readText().startsWith("%PDF"))
    }

    @Test fun exportOptionSavedReadsBack() {
        create("春天")
        openResult("春天")
        val settings = text(R.string.export_settings_title)
        rule.onNodeWithContentDescription(settings).performClick()
        waitFor(text(R.string.export_show_score))
        rule.onNodeWithText(text(R.string.export_show_score)).performScrollTo().performClick()
        rule.onNodeWithText(text(R.string.overall_style_strict)).performScrollTo().performClick()
        rule.onNodeWithText(text(R.string.common_save)).performScrollTo().performClick()
        waitGone(text(R.string.export_show_score))
        assertEquals(text(R.string.settings_saved), ShadowToast.getTextOfLatestToast())
        rule.onNodeWithContentDescription(settings).performClick()
        waitFor(text(R.string.export_show_score))
        rule.onNodeWithText(text(R.string.export_show_score)).performScrollTo().assertIsOff()
        rule.onNodeWithText(text(R.string.overall_style_strict)).assertIsSelected()
    }

    @Test fun failedActionKeepsTheListAndAuthErrorEndsTheSession() {
        val gone = create("已删除")
        openRecords()
        waitFor("已删除")
        tasks.delete(gone)
        tapMenuOf("已删除")
        tap(R.string.task_delete)
        tapInDialog(R.string.common_ok)
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "作文不存在" }
        rule.onNodeWithText("已删除").assertExists()
        server.expireAccessTokens()
        server.revokeRefreshTokens()
        tap(R.string.task_mode_batch)
        rule.waitUntil(10_000) { AuthSession.getAccessToken(context) == null }
    }
}
