/*
 * Creates a student by name in a class fixed at construction, so callers pass only the name.
 */
package cn.pelletec.homeworkjudge.classroom

import cn.pelletec.homeworkjudge.network.EduApiClient
import cn.pelletec.homeworkjudge.network.EduModels

class CreateStudentAction(
    private val eduApiClient: EduApiClient,
    private val classItem: EduModels.ClassItem
) {
    suspend operator fun invoke(name: String) {
        // There is no catch here, so client errors reach the caller.
        eduApiClient.createStudent(classItem.classOID, name)
    }
}
