package cn.pelletec.homeworkjudge.classroom

import cn.pelletec.homeworkjudge.network.EduApiClient
import cn.pelletec.homeworkjudge.network.EduModels

/** 加载指定年级下的班级列表。 */
internal suspend fun loadGradeClasses(
    eduApiClient: EduApiClient,
    grade: EduModels.Grade,
): List<EduModels.ClassItem> = eduApiClient.listClasses(grade.gradeOID)
