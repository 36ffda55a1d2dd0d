/*
 * Turns a per-item content-type function into an index-based lookup over a fixed list.
 */
package cn.pelletec.homeworkjudge.classroom

class EduListContentTypeAt<T : Any>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
