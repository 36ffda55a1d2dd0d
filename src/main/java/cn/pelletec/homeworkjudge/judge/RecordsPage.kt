package cn.pelletec.homeworkjudge.judge

import androidx.compose.runtime.Composable

// PLACEHOLDER: the records issue writes this page.
@Composable
fun RecordsPage(onAuthRequired: () -> Unit, onBack: () -> Unit) {
}
