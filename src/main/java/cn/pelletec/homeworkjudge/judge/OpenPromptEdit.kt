/*
 * Stores the chosen prompt in the editing state and then sets the dialog flag, so the item is
 * already there when the dialog shows.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.compose.runtime.MutableState

import cn.pelletec.homeworkjudge.network.LibraryModels

/**
 * 选中提示词并打开编辑对话框。
 */
internal fun openPromptEdit(
    item: LibraryModels.PromptItem,
    editing: MutableState<LibraryModels.PromptItem?>,
    showEdit: MutableState<Boolean>
) {
    editing.value = item
    showEdit.value = true
}
