/*
 * Loads one class's students by passing its classOID to the client's listStudents call.
 */
package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.network.EduApiClient
import cn.pelletec.homeworkjudge.network.EduModels

internal suspend fun loadStudentList(
    client: EduApiClient,
    classItem: EduModels.ClassWithGrade
): List<EduModels.Student> {
    return client.listStudents(classItem.classOID)
}
