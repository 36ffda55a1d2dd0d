package cn.pelletec.homeworkjudge.settings

import androidx.compose.runtime.Composable

// PLACEHOLDER
@Composable
fun UpdateCheck() {
}
