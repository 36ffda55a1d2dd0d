/*
 * Loads one page of records for a query, using the batch page or the single-task page according to
 * query.batch, and wraps each item in the matching RecordRow kind.
 */
package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.network.TaskApiClient

/**
 * One page of records for the query: single tasks or batches, and whether more follow.
 */
internal fun fetchRows(
    client: TaskApiClient,
    query: RecordQuery,
    offset: Int,
    limit: Int,
): Pair<List<RecordRow>, Boolean> {
    // A blank keyword, such as three spaces, is sent as null; any other keyword is sent trimmed.
    val keyword = query.keyword.trim().ifEmpty { null }
    return if (query.batch) {
        val page = client.batchPage(keyword, query.status, query.startDate, query.endDate, offset, limit)
        page.items.map { RecordRow.Batch(it) } to page.isHasMore
    } else {
        val page = client.page(keyword, query.status, query.startDate, query.endDate, offset, limit)
        page.items.map { RecordRow.Single(it) } to page.isHasMore
    }
}
