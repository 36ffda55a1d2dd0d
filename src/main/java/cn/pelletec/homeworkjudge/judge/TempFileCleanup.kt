/*
 * Deletes each upload and requirement cache file, ignoring whether each delete succeeds.
 */
package cn.pelletec.homeworkjudge.judge

import java.io.File

import kotlin.jvm.internal.Ref

internal fun cleanupTempFiles(
    files: Ref.ObjectRef<List<File>>,
    requirementFiles: Ref.ObjectRef<List<File>>
) {
    (files.element + requirementFiles.element).forEach { it.delete() }
}
