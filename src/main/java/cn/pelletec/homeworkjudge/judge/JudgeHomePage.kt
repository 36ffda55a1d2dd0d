package cn.pelletec.homeworkjudge.judge

import androidx.compose.runtime.Composable

// PLACEHOLDER
@Composable
fun JudgeHomePage(sessionKey: Int, onAuthRequired: () -> Unit) {
}
