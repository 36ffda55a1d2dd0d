/*
 * Tests the judge records list, its task and batch actions, and the task result page. The tasks
 * themselves are created through TaskApiClient, so only listing, actions and export go through the
 * UI. setUp signs in a new teacher, shortens the server's judge delay and builds one grade, class
 * and student for tasks to use. create and post add single tasks, and awaitJudged polls the server
 * until nothing is queued or processing. This way each test opens the list only after every task
 * has its final status. The @Config qualifiers fix the screen size, which sets how many rows show
 * before scrolling.
 */
package cn.pelletec.homeworkjudge.judge

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.*
import cn.pelletec.homeworkjudge.*
import cn.pelletec.homeworkjudge.network.*
import java.io.File
import org.junit.*
import org.junit.Assert.*
import org.robolectric.annotation.Config

/** Records, their task and batch actions, task results and export, from MainActivity's records card. */
@Config(qualifiers = "w411dp-h891dp")
class RecordsPageTest : UiTest() {
    /**
     * Built on first use, which is after setUp has signed in.
     */
    private val tasks by lazy { TaskApiClient(context) }
    private lateinit var email: String
    private lateinit var student: EduModels.Student

    @Before fun setUp() {
        email = TestServer.signInNewTeacher()
        server.setJudgeDelayMillis(30)
        val edu = EduApiClient(context)
        // Each call passes on the OID returned by the one before: grade to class, class to
        // student.
        student = edu.createStudent(edu.createClass(edu.createGrade("三年级").gradeOID, "一班").classOID, "小明")
    }

    @After fun tearDown() {
        server.setJudgeFailing(false)
        server.setJudgeDelayMillis(3000)
    }

    private fun post(title: String) =
        tasks.create(listOf(imageFile()), student.studentOID, student.classOID, null, null, """{"title":"$title"}""", emptyList()).taskOID
    private fun awaitJudged() {
        // Checks every task of the teacher, not just the last one posted, polling every 10 ms.
        while (server.tasksOf(email).any { it.status() == "queued" || it.status() == "processing" }) Thread.sleep(10)
    }
    private fun create(title: String, failing: Boolean = false): String {
        server.setJudgeFailing(failing)
        // The failing switch is turned off again only after judging has ended. So the task judged
        // meanwhile ends failed, and later tasks are unaffected.
        return post(title).also { awaitJudged(); server.setJudgeFailing(false) }
    }

    private fun openRecords() {
        main.launch()
        tap(R.string.tab_judge)
        tap(R.string.judge_records)
    }
    private fun openResult(title: String, shows: Int = R.string.task_export) {
        openRecords()
        waitFor(title)
        tap(title)
        waitFor(shows)
    }
    /**
     * Picks the clickable node inside the row that contains the title, so each row's menu is found
     * without an index.
     */
    private fun tapMenuOf(title: String) = onNode(hasClickAction() and hasAnyAncestor(hasText(title))).performClick()
    private fun confirm() = tapInDialog(R.string.common_ok)

    @Test fun filtersNarrowTheListAndScrollLoadsTheNextPage() {
        // Twenty-two tasks in all: one failed one for the open filter and twenty-one completed,
        // more than the first page shows.
        create("失败作文", failing = true)
        (1..21).forEach { post("作文$it") }
        awaitJudged()
        openRecords()
        waitFor("作文21")
        // 作文21 is listed first, so 作文1 and the failed task sit at the end. 作文1 appearing after
        // this scroll shows the next page came in.
        onNode(hasScrollToIndexAction()).performScrollToNode(hasText("作文2"))
        waitFor("作文1")
        onNode(hasSetTextAction()).performTextInput("不存在的题目")
        onNode(hasSetTextAction()).performImeAction()
        waitFor(R.string.judge_empty_filtered) // a search with no hits
        onNode(hasSetTextAction()).performTextClearance()
        onNode(hasSetTextAction()).performImeAction()
        // The open filter keeps the failed task and drops completed ones such as 作文21.
        tap(R.string.judge_filter_open)
        waitFor("失败作文")
        waitGone("作文21")
        tap(R.string.judge_filter_all)
        // A filter of this week still covers every task, since all were created during this test.
        tap(R.string.judge_filter_time)
        tap(R.string.judge_filter_time_week)
        tapInDialog(R.string.judge_filter_done)
        waitFor("作文21")
        onNode(hasSetTextAction()).performTextInput("作文7")
        onNode(hasSetTextAction()).performImeAction()
        // performTextInput adds to the cleared field, so the search is for 作文7 alone, which is a
        // completed task.
        waitFor(R.string.task_status_completed)
        onNode(hasSetTextAction()).performImeAction() // the same search again keeps the list
        node(R.string.task_status_completed).assertExists()
    }

    @Test fun failedTaskRetriedTurnsCompletedAndDeletedTaskLeaves() {
        val failed = create("待重试", failing = true)
        create("待删除")
        openRecords()
        waitFor("待重试")
        tap(R.string.task_retry)
        // The retried task leaves the failed status at once, and the server then finishes it as
        // completed.
        waitGone(s(R.string.task_status_failed))
        await { tasks.detail(failed).status == "completed" }
        tapMenuOf("待删除")
        tap(R.string.task_delete)
        node(R.string.task_delete_confirm).assertExists()
        confirm()
        waitGone("待删除")
        onNodeWithText("待重试").assertExists()
    }

    @Test fun batchRetriesItsFailedTasksAndIsDeleted() {
        server.setJudgeFailing(true)
        // Both images become tasks of one batch, and both fail while the switch is on.
        val batch = tasks.createBatch(listOf(imageFile(), imageFile()), student.classOID, null, emptyList()).batchOID
        awaitJudged()
        server.setJudgeFailing(false)
        openRecords()
        tap(R.string.task_mode_batch)
        // The summary is formatted with 2, 0 and 2 for this batch of two tasks that both failed.
        waitFor(R.string.task_batch_summary, 2, 0, 2)
        tap(R.string.task_batch_expand)
        waitFor("一班的作文（第2篇）")
        // The node is kept and clicked again after the retry, since the batch row stays in place.
        val actions = icon(R.string.task_batch_actions)
        actions.performClick()
        tap(R.string.task_batch_retry_failed)
        // The confirmation carries the number of failed tasks to retry, here 2.
        node(R.string.task_batch_retry_failed_confirm, 2).assertExists()
        confirm()
        await { tasks.batchTasks(batch).all { it.status == "completed" } }
        actions.performClick()
        tap(R.string.task_batch_delete)
        confirm()
        // Deleting the only batch leaves the list empty.
        waitFor(R.string.judge_empty)
    }

    @Test fun resultShowsTheJudgedMarkdownOrTheFailure() {
        create("未通过", failing = true)
        create("春天")
        openResult("未通过", R.string.task_failed_title)
        // This is the errorMessage FakeJudge sets when judging is switched to fail.
        onNodeWithText("AI 批改服务暂时不可用，请稍后重试").assertExists()
        onAllNodesWithContentDescription(s(R.string.common_back)).onLast().performClick()
        tap("春天")
        // The heading and the section below match what FakeJudge.markdown writes: 《title》批改结果 and
        // 各维度评价.
        waitFor("《春天》批改结果")
        onNodeWithText("各维度评价").assertExists()
    }

    @Test fun exportSharesAFileOfTheChosenType() {
        val oid = create("春天")
        openResult("春天")
        tap(R.string.task_export)
        tap(R.string.task_export_pdf)
        var chooser: Intent? = null
        // Polls nextStarted until the activity has started the chooser. The SEND intent travels
        // inside it as EXTRA_INTENT.
        await { chooser = main.scenario.nextStarted(); chooser != null }
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "application/pdf", send.action to send.type)
        // Without the read grant, the app that receives the share could not open the content URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("cn.pelletec.homeworkjudge.fileprovider", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
        // The export is written under the cache at exports/<taskOID>.pdf, and a PDF file begins
        // with %PDF.
        assertTrue(File(context.cacheDir, "exports/$oid.pdf").readText().startsWith("%PDF"))
    }

    @Test fun exportOptionSavedReadsBack() {
        create("春天")
        openResult("春天")
        val settings = icon(R.string.export_settings_title)
        settings.performClick()
        waitFor(R.string.export_show_score)
        scrollTap(R.string.export_show_score)
        node(R.string.export_show_score).assertIsOff()
        // Two taps bring the level switch back to on, so it has been toggled both ways.
        repeat(2) { scrollTap(R.string.export_show_level) }
        node(R.string.export_show_level).assertIsOn()
        scrollTap(R.string.overall_style_strict)
        scrollTap(R.string.common_save)
        waitGone(s(R.string.export_show_score))
        assertEquals(s(R.string.settings_saved), lastToast())
        val saved = SettingsApiClient(context).get().export
        // Both options are read back from the server, not only from the reopened dialog.
        assertEquals(false to true, saved.isShowScore to saved.isShowLevel)
        settings.performClick()
        waitFor(R.string.export_show_score)
        node(R.string.export_show_score).performScrollTo().assertIsOff()
        node(R.string.overall_style_strict).assertIsSelected()
    }

    @Test fun failedActionKeepsTheListAndAuthErrorEndsTheSession() {
        val gone = create("已删除")
        openRecords()
        waitFor("已删除")
        // The task is deleted through the API behind the list's back. The delete from the UI then
        // fails with the server's message, and the row stays.
        tasks.delete(gone)
        tapMenuOf("已删除")
        tap(R.string.task_delete)
        confirm()
        await { lastToast() == "作文不存在" }
        onNodeWithText("已删除").assertExists()
        endSession()
        // Switching to batch mode loads the batch list, and that call meets the ended session.
        tap(R.string.task_mode_batch)
        await { signedOut() }
    }
}
