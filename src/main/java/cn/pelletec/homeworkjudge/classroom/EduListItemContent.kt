/*
 * Renders the list row at an index as a card showing the item's name, with an optional click
 * handler bound to that item.
 */
package cn.pelletec.homeworkjudge.classroom

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class EduListItemContent<T : Any>(
    private val items: List<T>,
    private val itemName: (T) -> String,
    private val onItemClick: ((T) -> Unit)?,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // The wrapper lambda is remembered, keyed on handler and item, so recomposition reuses it;
        // when no handler is set, null is passed instead.
        EduListCard(
            itemName(item),
            onItemClick?.let { handler -> remember(handler, item) { { handler(item) } } },
        )
    }
}
