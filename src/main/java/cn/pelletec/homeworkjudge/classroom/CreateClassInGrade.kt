/*
 * Asks the API client to create a class with the given name under the grade's OID.
 */
package cn.pelletec.homeworkjudge.classroom

import cn.pelletec.homeworkjudge.network.EduApiClient
import cn.pelletec.homeworkjudge.network.EduModels

internal suspend fun createClassInGrade(
    eduApiClient: EduApiClient,
    grade: EduModels.Grade,
    name: String,
) {
    eduApiClient.createClass(grade.gradeOID, name)
}
