/*
 * Adapts a per-item key function into an index-based one; an index outside the list throws.
 */
package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.network.LibraryModels.StandardItem

private class ListItemKey(
    private val key: (StandardItem) -> String,
    private val items: List<StandardItem>
) : (Int) -> String {
    override fun invoke(index: Int) = key(items[index])
}
