/*
 * Records a standard as the pending deletion target when invoked, by writing it into a shared
 * Compose state holder.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.compose.runtime.MutableState

import cn.pelletec.homeworkjudge.network.LibraryModels.StandardItem

internal class DeleteStandardAction(
    private val standard: StandardItem,
    private val deletingState: MutableState<StandardItem?>
) : () -> Unit {
    override fun invoke() {
        deletingState.value = standard
    }
}
