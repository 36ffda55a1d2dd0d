/*
 * Adapts a per-item content-type function into an index-based one by looking up each index in a
 * fixed list.
 */
package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.network.LibraryModels.StandardItem

private class ListItemContentType(
    private val contentType: (StandardItem) -> String?,
    private val items: List<StandardItem>
) : (Int) -> String? {
    override fun invoke(index: Int) = contentType(items[index])
}
