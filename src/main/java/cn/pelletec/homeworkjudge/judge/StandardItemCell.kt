/*
 * Renders one row of a lazy list of standards by index. It passes LibraryItemCard the item's name
 * and content, a selection state and callbacks. Edit and delete callbacks are action objects that
 * write into shared state holders.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import cn.pelletec.homeworkjudge.network.LibraryModels.StandardItem

internal class StandardItemCell(
    private val items: List<StandardItem>,
    private val editingState: MutableState<StandardItem?>,
    private val showEditState: MutableState<Boolean>,
    private val deletingState: MutableState<StandardItem?>,
    private val selectedOID: String? = null,
    private val onSelect: ((StandardItem) -> Unit)? = null,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Keyed on item only, so both actions are rebuilt when the item at this index changes.
        val editStandard = remember(item) { EditStandardAction(item, editingState, showEditState) }
        val requestDeleteStandard = remember(item) { DeleteStandardAction(item, deletingState) }
        LibraryItemCard(
            item.name,
            item.content,
            onSelect?.let { item.standardOID == selectedOID },
            onSelect?.let { select -> remember(item, select) { { select(item) } } },
            editStandard,
            requestDeleteStandard
        )
    }
}
