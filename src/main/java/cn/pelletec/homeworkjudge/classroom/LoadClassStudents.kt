/*
 * Fetches the students of a class by passing its OID to the API client.
 */
package cn.pelletec.homeworkjudge.classroom

import cn.pelletec.homeworkjudge.network.EduApiClient
import cn.pelletec.homeworkjudge.network.EduModels

internal suspend fun loadClassStudents(
    eduApiClient: EduApiClient,
    classItem: EduModels.ClassItem,
): List<EduModels.Student> = eduApiClient.listStudents(classItem.classOID)
