package cn.pelletec.homeworkjudge

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import cn.pelletec.homeworkjudge.auth.AuthFlowHost
import cn.pelletec.homeworkjudge.classroom.ClassRoomPanel
import cn.pelletec.homeworkjudge.classroom.GradeListPage
import cn.pelletec.homeworkjudge.classroom.StudentPanel
import cn.pelletec.homeworkjudge.judge.JudgeHomePage
import cn.pelletec.homeworkjudge.network.EduModels
import cn.pelletec.homeworkjudge.profile.ProfileTabPage
import cn.pelletec.homeworkjudge.settings.UpdateCheck

/**
 * The start: the bottom bar over the three tabs, and the sign-in flow over everything when a tab
 * asks for it. AppCompat applies the saved appearance (HomeworkJudgeApp), and the Compose colours
 * follow it.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme(colorScheme = if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme()) {
                AppRoot()
            }
        }
    }
}

@Composable
private fun AppRoot() {
    var tab by rememberSaveable { mutableStateOf(AppTab.JUDGE) }
    var showSignIn by rememberSaveable { mutableStateOf(false) }
    // Bumped when the session starts or ends, so the pages that depend on it load again.
    var sessionKey by rememberSaveable { mutableIntStateOf(0) }
    val onAuthRequired = { showSignIn = true }
    Scaffold(bottomBar = { AppBottomBar(selectedTab = tab, onTabSelected = { tab = it }) }) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            when (tab) {
                AppTab.JUDGE -> JudgeHomePage(sessionKey = sessionKey, onAuthRequired = onAuthRequired)
                AppTab.CLASS -> ClassTab(sessionKey = sessionKey, onAuthRequired = onAuthRequired)
                AppTab.PROFILE -> ProfileTabPage(
                    sessionKey = sessionKey,
                    onAuthRequired = onAuthRequired,
                    onLoggedOut = { sessionKey++ },
                )
            }
        }
    }
    if (showSignIn) {
        AuthFlowHost(
            onSignedIn = {
                showSignIn = false
                sessionKey++
            },
            onClose = { showSignIn = false },
        )
    }
    UpdateCheck()
}

/** Grades, then the classes of a grade, then the students of a class; back returns a level. */
@Composable
private fun ClassTab(sessionKey: Int, onAuthRequired: () -> Unit) {
    var grade by remember { mutableStateOf<EduModels.Grade?>(null) }
    var classItem by remember { mutableStateOf<EduModels.ClassItem?>(null) }
    key(sessionKey) {
        val openGrade = grade
        val openClass = classItem
        when {
            openGrade == null -> GradeListPage(onOpenGrade = { grade = it }, onAuthRequired = onAuthRequired)
            openClass == null -> ClassRoomPanel(
                grade = openGrade,
                onOpenClass = { classItem = it },
                onAuthRequired = onAuthRequired,
                onBack = { grade = null },
            )
            else -> StudentPanel(classItem = openClass, onAuthRequired = onAuthRequired, onBack = { classItem = null })
        }
    }
}
