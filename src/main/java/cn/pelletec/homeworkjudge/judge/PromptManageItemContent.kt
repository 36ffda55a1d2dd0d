/*
 * Builds one entry of the prompt management list as a LibraryItemCard and adds a group heading
 * where the public prompts begin. The edit and delete actions pass the prompt, together with the
 * caller-owned editing, showEdit and deleting states, to openPromptEdit and requestPromptDelete.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import cn.pelletec.homeworkjudge.R
import cn.pelletec.homeworkjudge.network.LibraryModels

/** 提示词卡片：首个公开提示词前显示系统分组标题，范围为年级 / 学期 / 单元，非公开提示词可编辑和删除；给出 onSelect 时可点选，selectedOID 标出已选 */
@Composable
fun LazyItemScope.PromptManageItemContent(
    index: Int,
    items: List<LibraryModels.PromptItem>,
    sortedPrompts: List<LibraryModels.PromptItem>,
    editing: MutableState<LibraryModels.PromptItem?>,
    showEdit: MutableState<Boolean>,
    deleting: MutableState<LibraryModels.PromptItem?>,
    selectedOID: String? = null,
    onSelect: ((LibraryModels.PromptItem) -> Unit)? = null,
) {
    val p = items[index]
    // The previous entry is read from sortedPrompts, but the current one comes from items. Both
    // lists must therefore share one order for the heading to sit above the first public prompt.
    // The index 0 check keeps index - 1 from being read.
    if (p.isPublicPrompt() && (index == 0 || !sortedPrompts[index - 1].isPublicPrompt())) {
        Text(
            stringResource(R.string.prompt_system_group),
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 12.dp, bottom = 8.dp),
        )
    }
    // Blank or null parts are skipped. For example,
    // grade, semester and unit join as "g · s · u". If no parts remain, the all-scope label is
    // shown.
    val scope =
        listOfNotNull(
            p.gradeLevel?.takeIf { it.isNotBlank() },
            p.semester?.let { semesterName(it) },
            p.unit?.let { stringResource(R.string.unit_option, it) },
        ).let { parts ->
            if (parts.isEmpty()) stringResource(R.string.prompt_scope_all) else parts.joinToString(" · ")
        }
    // The third and fourth arguments stay null when onSelect is absent, and the last two stay null
    // for public prompts. remember, keyed on the prompt (and on select), keeps the same lambda
    // instances across recompositions until those keys change.
    LibraryItemCard(
        p.title,
        "$scope\n${p.content}",
        onSelect?.let { p.promptOID == selectedOID },
        onSelect?.let { select -> remember(p, select) { { select(p) } } },
        if (p.isPublicPrompt()) null else remember(p) { { openPromptEdit(p, editing, showEdit) } },
        if (p.isPublicPrompt()) null else remember(p) { { requestPromptDelete(p, deleting) } },
    )
}
