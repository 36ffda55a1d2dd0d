/*
 * Opens editing for one standard: as a no-argument callback, it stores the standard as the edit
 * target and raises the show flag.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.compose.runtime.MutableState

import cn.pelletec.homeworkjudge.network.LibraryModels.StandardItem

internal class EditStandardAction(
    private val standard: StandardItem,
    private val editingState: MutableState<StandardItem?>,
    private val showEditState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        editingState.value = standard
        showEditState.value = true
    }
}
