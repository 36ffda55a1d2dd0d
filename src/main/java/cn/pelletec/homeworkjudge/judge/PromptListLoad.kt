package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.network.LibraryApiClient
import cn.pelletec.homeworkjudge.network.LibraryModels

/**
 * 按当前筛选条件异步拉取提示词列表。
 */
internal suspend fun loadPrompts(
    client: LibraryApiClient,
    gradeFilter: String,
    semesterFilter: Int,
    unitFilter: Int
): List<LibraryModels.PromptItem> =
    client.listPrompts(gradeFilter, semesterFilter, unitFilter)
