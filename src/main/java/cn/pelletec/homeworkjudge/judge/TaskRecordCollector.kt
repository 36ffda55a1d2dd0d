/*
 * Loads the next page of records when the scroll index reported by emit nears the end of the
 * loaded list. A fetch runs only while hasMore is true and loadingMore is false. The new rows are
 * appended without duplicates, and hasMore takes the value the fetch returns.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.compose.runtime.MutableState
import cn.pelletec.homeworkjudge.network.TaskApiClient
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

internal class TaskRecordCollector(
    private val taskApiClient: TaskApiClient,
    private val query: RecordQuery,
    private val rows: MutableState<List<RecordRow>?>,
    private val hasMore: MutableState<Boolean>,
    private val loadingMore: MutableState<Boolean>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // With no first page loaded yet, scrolling triggers nothing.
        val loadedRows = rows.value ?: return
        val loadedCount = loadedRows.size
        // 滚动到距末尾 3 条以内时加载下一页
        val shouldLoadMore = hasMore.value && !loadingMore.value && value >= loadedCount - 3
        if (!shouldLoadMore) return
        loadingMore.value = true
        try {
            // The current row count is the offset of the next page.
            val (nextRows, nextHasMore) = fetchRows(taskApiClient, query, loadedCount, PAGE_SIZE)
            // distinctBy keeps the first row for each key, so rows already loaded are not added
            // twice.
            rows.value = (rows.value.orEmpty() + nextRows).distinctBy { it.key }
            hasMore.value = nextHasMore
        } catch (error: CancellationException) {
            throw error
        } catch (ignored: Exception) {
            // 滚动加载失败时保留当前列表
        } finally {
            // Cleared even after a failure, so a later emit can try to load again.
            loadingMore.value = false
        }
    }
}
