/*
 * Gives UI tests a base class and short helpers. UiTest runs under Robolectric and delegates every
 * ComposeTestRule call to its rule, so tests write onNodeWithText directly; it also owns an
 * activity launcher rule. The test server starts when the test object is built, before any test
 * body launches the activity. The helpers wrap text lookups by string id, polling waits, dialog
 * matching, and Robolectric's record of toasts and started activities.
 */
package cn.pelletec.homeworkjudge

import android.app.Activity
import android.content.*
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.*
import androidx.test.core.app.*
import cn.pelletec.homeworkjudge.network.AuthSession
import java.io.File
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A UI test is its own compose rule, so it calls the helpers below plainly. */
@RunWith(RobolectricTestRunner::class)
abstract class UiTest(@get:Rule val rule: ComposeTestRule = createEmptyComposeRule()) : ComposeTestRule by rule {
    /**
     * createEmptyComposeRule starts no activity, so each test calls main.launch itself.
     */
    @get:Rule val main = MainActivityLauncher()
    /**
     * Evaluated at construction, before the rules and the test run, so the API property is set
     * ahead of the app's first request.
     */
    val server = TestServer.start()
}

/** Starts MainActivity and closes it after the test, so no screen outlives it. */
class MainActivityLauncher : ExternalResource() {
    lateinit var scenario: ActivityScenario<MainActivity>
    fun launch() { scenario = ActivityScenario.launch(MainActivity::class.java) }
    /**
     * Closes only when launch ran, which avoids reading an uninitialized lateinit in tests that
     * never start the activity.
     */
    override fun after() { if (::scenario.isInitialized) scenario.close() }
}

val context: Context get() = ApplicationProvider.getApplicationContext()
fun s(id: Int, vararg args: Any): String = context.getString(id, *args)
fun lastToast(): String? = ShadowToast.getTextOfLatestToast()
/**
 * Signed out means no access token is stored.
 */
fun signedOut() = AuthSession.getAccessToken(context) == null

/** The access token expires and the refresh is refused: the next call ends the session. */
fun endSession() = TestServer.start().run { expireAccessTokens(); revokeRefreshTokens() }

/**
 * Writes the given bytes, one byte by default, to a temporary .jpg file in filesDir and returns
 * that file.
 */
fun imageFile(bytes: ByteArray = byteArrayOf(1)): File = File.createTempFile("img", ".jpg", context.filesDir).apply { writeBytes(bytes) }
/**
 * list() gives null when the images folder does not exist, and that also counts as no copies.
 */
fun noCacheCopies() = File(context.cacheDir, "images").list().isNullOrEmpty()

/**
 * Polls for up to 10 000 ms and fails the test if the condition never holds.
 */
fun ComposeTestRule.await(condition: () -> Boolean) = waitUntil(10_000, condition)
/**
 * Fetches nodes without asserting, so it can run repeatedly inside a wait.
 */
fun ComposeTestRule.shown(m: SemanticsMatcher) = onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
fun ComposeTestRule.shown(text: String) = shown(hasText(text))
fun ComposeTestRule.waitFor(m: SemanticsMatcher) = await { shown(m) }
fun ComposeTestRule.waitFor(text: String) = waitFor(hasText(text))
fun ComposeTestRule.waitFor(id: Int, vararg args: Any) = waitFor(s(id, *args))
fun ComposeTestRule.waitGone(text: String) = await { !shown(text) }
fun ComposeTestRule.node(id: Int, vararg args: Any) = onNodeWithText(s(id, *args))
fun ComposeTestRule.icon(id: Int) = onNodeWithContentDescription(s(id))
fun ComposeTestRule.tap(text: String) = onNodeWithText(text).performClick()
fun ComposeTestRule.tap(id: Int, vararg args: Any) = node(id, *args).performClick()
fun ComposeTestRule.scrollTap(id: Int, vararg args: Any) = node(id, *args).performScrollTo().performClick()
/**
 * Matches the text only inside a dialog, which tells a dialog button apart from page text with the
 * same label.
 */
fun inDialog(id: Int) = hasText(s(id)) and hasAnyAncestor(isDialog())
fun ComposeTestRule.tapInDialog(id: Int) = onNode(inDialog(id)).performClick()
fun ComposeTestRule.awaitNoDialog() = await { !shown(isDialog()) }
/**
 * Requires the EditableText property, so it finds an editable field with this text rather than a
 * plain label.
 */
fun ComposeTestRule.field(id: Int) = onNode(hasText(s(id)) and SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText))

/** The extended FAB keeps its label in the unmerged tree only; a touch on it hits the FAB. */
fun ComposeTestRule.fab(id: Int) = onNodeWithText(s(id), useUnmergedTree = true).performClick()

/** Answers the picker the page started with [result]; gives the picker's request. */
fun ActivityScenario<MainActivity>.answerPicker(result: Intent): Intent {
    lateinit var request: Intent
    // Takes the next intent started for a result and answers it with RESULT_OK and the given data,
    // which reaches the page's launcher callback.
    onActivity { shadowOf(it).run { request = nextStartedActivityForResult.intent; receiveResult(request, Activity.RESULT_OK, result) } }
    return request
}

fun ActivityScenario<MainActivity>.nextStarted(): Intent? {
    var intent: Intent? = null
    // Null when no activity was started. Each call takes one recorded intent off the queue.
    onActivity { intent = shadowOf(it).nextStartedActivity }
    return intent
}
