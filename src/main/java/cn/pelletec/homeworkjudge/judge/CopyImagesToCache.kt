/*
 * Copies the picked images into cache files, and also the draft's requirement images unless the
 * draft type is "unit", storing each result in the given Ref holders.
 */
package cn.pelletec.homeworkjudge.judge

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import java.io.File

import kotlin.jvm.internal.Ref

internal fun copyImagesToCache(
    files: Ref.ObjectRef<List<File>>,
    context: Context,
    draft: RequirementDraft?,
    requirementFiles: Ref.ObjectRef<List<File>>,
    images: MutableState<List<Uri>>
) {
    files.element = copyToCache(context, images.value, "upload")

    // With no draft, requirementFiles keeps whatever it held before.
    val requirement = draft ?: return
    if (requirement.type != "unit") {
        requirementFiles.element = copyToCache(context, requirement.images, "requirement")
    }
}
