/*
 * Returns the class list from the client's listAllClasses call, passing it through unchanged.
 */
package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.network.EduApiClient
import cn.pelletec.homeworkjudge.network.EduModels

internal suspend fun loadClassList(client: EduApiClient): List<EduModels.ClassWithGrade> {
    return client.listAllClasses()
}
