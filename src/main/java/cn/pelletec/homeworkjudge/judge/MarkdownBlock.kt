/*
 * Holds one markdown block: its kind, its text and a level that defaults to 0.
 */
package cn.pelletec.homeworkjudge.judge

internal data class MarkdownBlock(
    val kind: String,
    val text: String,
    val level: Int = 0,
)
