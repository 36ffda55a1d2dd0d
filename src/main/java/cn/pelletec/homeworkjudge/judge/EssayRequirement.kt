package cn.pelletec.homeworkjudge.judge

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cn.pelletec.homeworkjudge.R

/**
 * The essay requirement as it is sent with a task (Gson writes these fields as JSON; nulls are
 * left out). Requirement images travel as files beside it.
 */
internal data class EssayRequirement(
    val type: String,
    val gradeLevel: String?,
    val semester: Int?,
    val unit: Int?,
    val promptOID: String?,
    val title: String?,
    val content: String?,
    val wordLimit: Int?,
    val standardOID: String?,
    val standardName: String?,
    val standardContent: String?,
)

/**
 * A unit requirement takes its title and content from the chosen prompt; a free one without a
 * title is titled with [freeLabel].
 */
internal fun RequirementDraft.toEssayRequirement(freeLabel: String): EssayRequirement {
    val unitType = type == "unit"
    val ownTitle = title.trim().ifEmpty { if (type == "free") freeLabel else null }
    return EssayRequirement(
        type = type,
        gradeLevel = gradeLevel,
        semester = semester,
        unit = unit,
        promptOID = if (unitType) prompt?.promptOID else null,
        title = if (unitType) prompt?.title else ownTitle,
        content = if (unitType) prompt?.content else content.trim().ifEmpty { null },
        wordLimit = wordLimit,
        standardOID = standard?.standardOID,
        standardName = standard?.name,
        standardContent = standard?.content,
    )
}

@Composable
internal fun semesterName(semester: Int): String =
    stringResource(if (semester == 1) R.string.semester_first else R.string.semester_second)
