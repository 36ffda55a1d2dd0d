/*
 * Turns a per-row key function into a lookup by index into items.
 */
package cn.pelletec.homeworkjudge.judge

internal class ItemKeyAt(
    private val key: (RecordRow) -> Any,
    private val items: List<RecordRow>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
