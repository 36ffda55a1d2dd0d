package cn.pelletec.homeworkjudge.judge

import androidx.compose.runtime.Composable
import cn.pelletec.homeworkjudge.network.LibraryModels

// PLACEHOLDER
@Composable
fun PromptManagePage(
    onAuthRequired: () -> Unit,
    onBack: () -> Unit,
    selectedOID: String? = null,
    onSelect: ((LibraryModels.PromptItem?) -> Unit)? = null,
) {
}
