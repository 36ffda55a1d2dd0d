/*
 * Tests the judge settings page and its prompt and standard libraries through the UI, with a new
 * teacher signed in before each test. openLibrary goes from the settings page into one library and
 * waits for a text that shows it loaded. addEditDelete then takes one item through create, rename
 * and delete. It uses saveDialog so each step waits for the dialog to close. Saved settings are
 * checked by reopening the page, and errors by the last toast and the signed-out state.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.compose.ui.test.*
import cn.pelletec.homeworkjudge.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test

class JudgeSettingsLibraryTest : UiTest() {
    @Before fun setUp() {
        TestServer.signInNewTeacher()
        main.launch()
    }

    private fun saveDialog() {
        tapInDialog(R.string.common_save)
        awaitNoDialog()
    }

    private fun openLibrary(title: Int, shows: Int) {
        tap(R.string.judge_settings_title)
        waitFor(title)
        // waitFor only shows the entry exists. scrollTap brings it into view before tapping.
        scrollTap(title)
        waitFor(shows)
    }

    /** Adds an item named [name] (after [fill] fills the rest), renames it to [renamed], deletes it. */
    private fun addEditDelete(add: Int, nameHint: Int, name: String, renamed: String, fill: () -> Unit = {}) {
        fab(add)
        field(nameHint).performTextInput(name)
        fill()
        saveDialog()
        waitFor(name)
        icon(R.string.common_edit).performClick()
        field(nameHint).performTextReplacement(renamed)
        saveDialog()
        waitFor(renamed)
        icon(R.string.common_delete).performClick()
        tapInDialog(R.string.common_delete)
        // The delete is confirmed in the second dialog, and the item is gone once its renamed text
        // leaves the screen.
        waitGone(renamed)
    }

    @Test fun judgeSettingSavedReadsBackOnReopen() {
        tap(R.string.judge_settings_title)
        waitFor(R.string.judge_dim_language)
        // For a new teacher the language dimension starts selected; the click turns it off, which
        // the reopened page must still show.
        node(R.string.judge_dim_language).assertIsSelected().performClick()
        scrollTap(R.string.common_save)
        // Saving leaves the settings page for the screen that shows the single-task mode.
        waitFor(R.string.task_mode_single)
        assertEquals(s(R.string.settings_saved), lastToast())
        tap(R.string.judge_settings_title)
        waitFor(R.string.judge_dim_language)
        node(R.string.judge_dim_language).assertIsNotSelected()
    }

    @Test fun promptAddedEditedDeleted() {
        openLibrary(R.string.prompt_manage_title, R.string.prompt_system_group)
        addEditDelete(R.string.prompt_add, R.string.prompt_title_hint, "春天来了", "夏天来了") {
            field(R.string.prompt_content_hint).performTextInput("写一写春天")
        }
    }

    @Test fun standardAddedEditedDeleted() {
        openLibrary(R.string.standard_manage_title, R.string.standard_empty)
        addEditDelete(R.string.standard_add, R.string.standard_name_hint, "记叙文", "说明文")
        waitFor(R.string.standard_empty)
    }

    /** A refused save keeps the dialog with the server's message; a lost session asks for sign-in. */
    @Test fun refusedSaveKeepsDialogAndAuthErrorClearsSession() {
        openLibrary(R.string.prompt_manage_title, R.string.prompt_system_group)
        fab(R.string.prompt_add)
        tapInDialog(R.string.common_save)
        // An empty title is refused with the server's toast while the dialog stays open, so the
        // title can still be typed into it.
        await { lastToast() == "标题不能为空" }
        field(R.string.prompt_title_hint).performTextInput("秋天")
        endSession()
        // saveDialog still waits for the dialog to close: the save that meets the ended session
        // closes it and signs out.
        saveDialog()
        assertTrue(signedOut())
    }
}
