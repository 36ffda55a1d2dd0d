package cn.pelletec.homeworkjudge.auth

import androidx.compose.runtime.Composable

// PLACEHOLDER
@Composable
fun AuthFlowHost(onSignedIn: () -> Unit, onClose: () -> Unit) {
}
