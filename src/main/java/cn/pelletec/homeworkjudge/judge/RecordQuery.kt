/*
 * Search options for the record list; hasFilters is true once status or startDate is set.
 */
package cn.pelletec.homeworkjudge.judge

internal data class RecordQuery(
    val batch: Boolean,
    val keyword: String,
    val status: String?,
    val startDate: String?,
    val endDate: String?,
) {
    val hasFilters: Boolean
        get() = status != null || startDate != null
}
