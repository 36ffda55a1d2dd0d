/*
 * Sends the cached upload and requirement files to the task API, using a batch call for the class
 * or a single call for one student.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import cn.pelletec.homeworkjudge.network.EduModels
import cn.pelletec.homeworkjudge.network.TaskApiClient

import java.io.File

import kotlin.jvm.internal.Ref

internal suspend fun submitTask(
    client: TaskApiClient,
    files: Ref.ObjectRef<List<File>>,
    classOID: String?,
    requirementJson: String?,
    requirementFiles: Ref.ObjectRef<List<File>>,
    batchMode: MutableState<Boolean>,
    selectedStudent: MutableState<EduModels.Student?>,
    fullScore: MutableIntState,
    upgradeRequirement: MutableState<String>
): Any {
    // Batch mode ignores the selected student, full score and upgrade requirement.
    return if (batchMode.value) {
        client.createBatch(files.element, classOID, requirementJson, requirementFiles.element)
    } else {
        // A blank upgrade requirement is sent as null, and no selected student gives a null OID.
        client.create(
            files.element,
            selectedStudent.value?.studentOID,
            classOID,
            fullScore.intValue.toString(),
            upgradeRequirement.value.ifBlank { null },
            requirementJson,
            requirementFiles.element
        )
    }
}
