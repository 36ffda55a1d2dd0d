/*
 * A content-type function that ignores its item and always returns null.
 */
package cn.pelletec.homeworkjudge.classroom

object EduListNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
