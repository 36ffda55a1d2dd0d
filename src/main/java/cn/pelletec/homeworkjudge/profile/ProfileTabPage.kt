package cn.pelletec.homeworkjudge.profile

import androidx.compose.runtime.Composable

// PLACEHOLDER
@Composable
fun ProfileTabPage(sessionKey: Int, onAuthRequired: () -> Unit, onLoggedOut: () -> Unit) {
}
