/*
 * Turns a per-item key function into an index-based key lookup over the list.
 */
package cn.pelletec.homeworkjudge.classroom

class EduListKeyAt<T : Any>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
