/*
 * Holds a requirement while it is being drafted; only type must be given, while grade, semester,
 * unit, prompt, word limit and standard default to null, the text fields to empty strings and
 * images to none.
 */
package cn.pelletec.homeworkjudge.judge

import android.net.Uri
import cn.pelletec.homeworkjudge.network.LibraryModels

internal data class RequirementDraft(
    val type: String,
    val gradeLevel: String? = null,
    val semester: Int? = null,
    val unit: Int? = null,
    val prompt: LibraryModels.PromptItem? = null,
    val title: String = "",
    val content: String = "",
    val images: List<Uri> = emptyList(),
    val wordLimit: Int? = null,
    val standard: LibraryModels.StandardItem? = null,
)
