/*
 * A content-type function that returns null for every row.
 */
package cn.pelletec.homeworkjudge.judge

internal object NullContentType : (RecordRow) -> Nothing? {
    override fun invoke(row: RecordRow): Nothing? = null
}
