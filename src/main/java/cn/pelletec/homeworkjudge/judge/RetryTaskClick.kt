/*
 * Click handler that records a single-task row's taskOID in shared retry state.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.compose.runtime.MutableState

internal class RetryTaskClick(
    private val row: RecordRow,
    private val retryingTaskOIDState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Throws ClassCastException if the row is not RecordRow.Single.
        retryingTaskOIDState.value = (row as RecordRow.Single).task.taskOID
    }
}
