/*
 * Tests the single and batch task-creation pages end to end. Each test picks a class, and for
 * single tasks a student, through the UI, and feeds images through the activity's picker answer.
 * It then submits and checks what the test server received. setUp installs a test WorkManager with
 * a synchronous executor, so the judge-watch work the app schedules can be driven by the test. It
 * also creates one grade, class and student; tearDown cancels that work and closes the work
 * database. submit waits for the page to end, by default back on the home hint, and then for
 * noCacheCopies to hold.
 */
package cn.pelletec.homeworkjudge.judge

import android.app.*
import android.content.*
import android.net.Uri
import androidx.compose.ui.test.*
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.*
import cn.pelletec.homeworkjudge.*
import cn.pelletec.homeworkjudge.network.*
import com.google.gson.JsonParser
import org.junit.*
import org.junit.Assert.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class TaskCreatePageTest : UiTest() {
    private lateinit var email: String
    private lateinit var student: EduModels.Student

    @Before fun setUp() {
        // WorkManager must be set up with the test helper before the app first asks for it.
        // SynchronousExecutor runs the work on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        email = TestServer.signInNewTeacher()
        val edu = EduApiClient(context)
        student = edu.createStudent(edu.createClass(edu.createGrade("三年级").gradeOID, "一班").classOID, "李雷")
    }

    @After fun tearDown() {
        server.setJudgeDelayMillis(3_000)
        JudgeWatchWorker.cancel(context)
        WorkManagerTestInitHelper.closeWorkDatabase()
    }

    private fun home() = shown(s(R.string.judge_home_single_hint))

    private fun open(batch: Boolean) {
        main.launch()
        tap(if (batch) R.string.task_mode_batch else R.string.task_mode_single)
        field(R.string.task_class_field).performClick() // not the 班级 tab
        waitFor("三年级 一班")
        tap("三年级 一班")
    }

    private fun pick(vararg sizes: Int) {
        scrollTap(R.string.task_pick_images)
        // Each size gives a file of that many bytes, so pick(100, 200) picks two files of 100 and
        // 200 bytes.
        val uris = sizes.map { Uri.fromFile(imageFile(ByteArray(it) { 7 })) }
        // newRawUri holds the first URI, and the rest are added as items, so the page gets all the
        // images in one ClipData.
        val clip = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        main.scenario.answerPicker(Intent().apply { clipData = clip })
    }

    private fun submit(ended: () -> Boolean = ::home) {
        scrollTap(R.string.task_submit)
        await(ended)
        // Gives up after 5 000 ms if the cache copies are still there.
        waitUntil(5_000) { noCacheCopies() }
    }

    @Test fun singleTaskReachesTheServerWithStudentScoreAndUpgrade() {
        open(batch = false)
        tap(R.string.task_student_field)
        waitFor("李雷")
        tap("李雷")
        pick(100, 200)
        node(R.string.task_selected_images, 2).assertExists()
        scrollTap(R.string.task_full_score_field)
        // The full score option is formatted with 50.
        tap(R.string.task_full_score_option, 50)
        node(R.string.task_upgrade_requirement).performScrollTo().performTextInput("加强细节描写")
        submit()
        val task = server.tasksOf(email).single()
        // All four fields are compared in one list, so a failure shows every value the server
        // stored.
        assertEquals(listOf(student.studentOID, 50, "加强细节描写", 2), listOf(task.studentOID, task.fullScore, task.upgradeRequirement, task.imageCount))
    }

    @Test fun batchOfThreeImagesForAClass() {
        open(batch = true)
        pick(10, 20, 30)
        submit()
        val tasks = server.tasksOf(email)
        // Three images make three tasks that all share one batchOID.
        assertEquals(3 to 1, tasks.size to tasks.map { it.batchOID }.toSet().size)
    }

    @Test fun titledRequirementWithStandardArrivesAsJson() {
        // The standard is saved through the API before the page opens, so it is listed in the
        // requirement's standard section.
        val standard = LibraryApiClient(context).saveStandard(null, "记叙文标准", "六要素齐全")
        open(batch = false)
        scrollTap(R.string.requirement_entry)
        tap(R.string.requirement_type_titled)
        tap(R.string.grade_option_3)
        node(R.string.requirement_essay_title_hint).performScrollTo().performTextInput("我的妈妈")
        scrollTap(R.string.word_limit_option, 400)
        scrollTap(R.string.requirement_standard_section)
        waitFor("记叙文标准")
        tap("记叙文标准")
        scrollTap(R.string.common_ok)
        node(R.string.requirement_summary_titled, "我的妈妈").assertExists()
        pick(10)
        submit()
        // Both sides are parsed, so key order and spacing in the stored requirement do not matter.
        assertEquals(
            JsonParser.parseString("""{"type":"titled","gradeLevel":"三年级","title":"我的妈妈","wordLimit":400,""" +
                """"standardOID":"${standard.standardOID}","standardName":"记叙文标准","standardContent":"六要素齐全"}"""),
            JsonParser.parseString(server.tasksOf(email).single().requirement),
        )
    }

    @Test fun watchPostsTheDoneNoticeWhenTheTaskEnds() {
        server.setJudgeDelayMillis(2_000)
        open(batch = false)
        pick(10)
        submit()
        val workManager = WorkManager.getInstance(context)
        // The app enqueues unique work named judge_watch, and exactly one item is expected.
        val id = workManager.getWorkInfosForUniqueWork("judge_watch").get().single().id
        // The test driver holds constrained work until told, so this is what starts the watch.
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(id)
        // Idling the main looper in each poll lets main-thread work posted by the worker run. The
        // wait fails after 30 s.
        waitUntil(30_000) { ShadowLooper.idleMainLooper(); workManager.getWorkInfoById(id).get()!!.state.isFinished }
        val title = server.tasksOf(email).single().title
        val notices = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        // Exactly one notification is expected, with notify_single_done formatted with the
        // server's task title as its text.
        assertEquals(listOf(s(R.string.notify_single_done, title)), notices.map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() })
    }

    @Test fun serverErrorStaysOnThePageAndAuthErrorAsksForSignIn() {
        open(batch = false)
        // A zero-byte image is refused by the server, and the page stays with the message.
        pick(0)
        submit { shown("图片内容为空") }
        // The empty image is removed before a valid one is picked, so the second submit carries
        // only that one.
        icon(R.string.task_remove_image).performClick()
        pick(10)
        endSession()
        // With the session ended, submitting shows the sign-in summary instead of returning home.
        submit { shown(s(R.string.email_auth_summary)) }
        assertFalse(home())
    }
}
