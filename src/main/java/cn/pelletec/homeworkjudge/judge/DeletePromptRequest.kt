/*
 * Records the prompt the user asked to delete by storing it in the shared deleting state.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.compose.runtime.MutableState

import cn.pelletec.homeworkjudge.network.LibraryModels

/**
 * 标记待删除的提示词。
 */
internal fun requestPromptDelete(
    item: LibraryModels.PromptItem,
    deleting: MutableState<LibraryModels.PromptItem?>
) {
    deleting.value = item
}
