package cn.pelletec.homeworkjudge.judge

import androidx.compose.runtime.Composable
import cn.pelletec.homeworkjudge.network.LibraryModels

// PLACEHOLDER
@Composable
fun StandardManagePage(
    onAuthRequired: () -> Unit,
    onBack: () -> Unit,
    selectedOID: String? = null,
    onSelect: ((LibraryModels.StandardItem?) -> Unit)? = null,
) {
}
