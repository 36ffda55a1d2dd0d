package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.R

/** The export formats with their file extension, label resource and MIME type. */
enum class ExportFormat(val format: String, val labelRes: Int, val mime: String) {
    /**
     * format is the extension without a leading dot, e.g. "docx", not ".docx".
     */
    WORD("docx", R.string.task_export_word, "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
    PDF("pdf", R.string.task_export_pdf, "application/pdf"),
}
