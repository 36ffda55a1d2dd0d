/*
 * Tests the class tab's drill-down from grades to classes to students, each level created with the
 * floating button and its dialog. Each test signs in a fresh teacher, and @After signs out.
 * confirm taps OK and waits until no dialog is left, so the next lookup sees the reloaded list.
 * The second test calls endSession twice, once before the list loads and once before the dialog
 * saves, and expects the app to end up signed out both times.
 */
package cn.pelletec.homeworkjudge.classroom

import androidx.compose.ui.test.*
import cn.pelletec.homeworkjudge.*
import cn.pelletec.homeworkjudge.network.AuthSession
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test

/** Listing and creating grades, classes and students through the Class tab, and the error paths of its lists and create dialog. */
class ClassTabTest : UiTest() {
    private fun confirm() {
        tap(R.string.common_ok)
        awaitNoDialog()
    }

    private fun openClassTab() {
        main.launch()
        tap(R.string.tab_class)
    }

    @After fun signOut() = AuthSession.clear(context)

    @Test fun createsAGradeAClassInItAndAStudentInThat() {
        TestServer.signInNewTeacher()
        openClassTab()
        waitFor(R.string.grade_empty)
        fab(R.string.grade_create)
        tap(R.string.grade_option_3)
        confirm()
        waitFor(R.string.grade_option_3)
        // A second 三年级 is refused; the message shows in the open dialog.
        fab(R.string.grade_create)
        // The grade name now shows twice, in the list behind the dialog and among the dialog's
        // options. So this node is taken by index instead of through tap().
        onAllNodesWithText(s(R.string.grade_option_3))[1].performClick()
        tap(R.string.common_ok)
        waitFor("该年级已存在")
        tap(R.string.common_cancel)
        awaitNoDialog()
        tap(R.string.grade_option_3)

        waitFor(R.string.class_empty)
        fab(R.string.class_create)
        // OK stays disabled while the class name is empty.
        node(R.string.common_ok).assertIsNotEnabled()
        node(R.string.class_name_hint).performTextInput("三年级1班")
        confirm()
        waitFor("三年级1班")
        tap("三年级1班")

        waitFor(R.string.student_empty)
        fab(R.string.student_create)
        node(R.string.student_name_hint).performTextInput("张三")
        confirm()
        waitFor("张三")
    }

    @Test fun authErrorInTheListShowsTheEmptyStateAndInTheDialogClosesIt() {
        TestServer.signInNewTeacher()
        endSession()
        openClassTab()
        waitFor(R.string.grade_empty)
        assertTrue(signedOut())

        TestServer.signInNewTeacher()
        fab(R.string.grade_create)
        tap(R.string.grade_option_1)
        endSession()
        tap(R.string.common_ok)
        // The option vanishing shows the dialog closed on the auth error. The duplicate-grade
        // refusal above kept it open instead.
        waitGone(s(R.string.grade_option_1))
        assertTrue(signedOut())
    }
}
