/*
 * Turns the operation and count picked for a batch row into a pending BatchOp stored in shared
 * Compose state.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.compose.runtime.MutableState

internal class BatchOpChoice(
    private val row: RecordRow,
    private val confirmBatchOpState: MutableState<BatchOp?>,
) : (BatchOp.Kind, Int) -> Unit {
    override fun invoke(kind: BatchOp.Kind, count: Int) {
        // The row is cast to RecordRow.Batch, so any other row kind throws ClassCastException.
        confirmBatchOpState.value =
            BatchOp(
                (row as RecordRow.Batch).item.batchOID,
                kind,
                count,
            )
    }
}
