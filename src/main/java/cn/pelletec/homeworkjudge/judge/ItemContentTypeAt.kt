/*
 * Turns a per-row content-type function into a lookup by index into items.
 */
package cn.pelletec.homeworkjudge.judge

internal class ItemContentTypeAt(
    private val contentType: (RecordRow) -> Any?,
    private val items: List<RecordRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
