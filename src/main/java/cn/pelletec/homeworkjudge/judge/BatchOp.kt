package cn.pelletec.homeworkjudge.judge

/**
 * A batch-level operation of the given [kind] on the batch [batchOID], together with a [count].
 */
data class BatchOp(val batchOID: String, val kind: Kind, val count: Int) {
    /**
     * A new kind here must be handled by every exhaustive when over Kind.
     */
    enum class Kind { RETRY_ALL, RETRY_FAILED, DELETE }
}
