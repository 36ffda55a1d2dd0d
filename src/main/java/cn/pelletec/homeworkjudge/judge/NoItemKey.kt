/*
 * A function object that ignores its argument and always returns null.
 */
package cn.pelletec.homeworkjudge.judge

private object NoItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
