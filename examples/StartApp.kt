// The start example: plays the host's part for MainActivity under Robolectric, against the
// stand-in server (stubs/), and saves a screenshot of each tab in target/screenshots/. Run it as
// the README says; it is not part of the test suite.
package cn.pelletec.homeworkjudge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.pelletec.homeworkjudge.network.AuthApiClient
import cn.pelletec.homeworkjudge.network.AuthSession
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.JudgeServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        // The server that -Dhomeworkjudge.api names (the standalone one) is used as it is;
        // without it, one runs in-process.
        if (System.getProperty("homeworkjudge.api") == null) {
            System.setProperty("homeworkjudge.api", JudgeServer.start(0).baseUrl())
        }
        val context = ApplicationProvider.getApplicationContext<Context>()
        val auth = AuthApiClient(context)
        val flow = auth.identifyEmail("teacher@example.com").flowToken
        AuthSession.save(context, auth.challengeEmail(flow, "teacher123", null).token, "teacher@example.com")

        val scenario = ActivityScenario.launch(MainActivity::class.java)
        for (tab in AppTab.entries) {
            rule.onNodeWithText(context.getString(tab.labelResId)).performClick()
            rule.waitForIdle()
            Thread.sleep(1_000)
            rule.waitForIdle()
            scenario.onActivity { activity ->
                val root = activity.window.decorView
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                val file = File("target/screenshots/${tab.name.lowercase()}.png").apply { parentFile?.mkdirs() }
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("screenshot: ${file.absolutePath}")
            }
        }
    }
}
