/*
 * Returns the prompts for one grade level, semester and unit by passing them unchanged to
 * listPrompts.
 */
package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.network.LibraryApiClient
import cn.pelletec.homeworkjudge.network.LibraryModels

fun LibraryApiClient.loadPrompts(
    gradeLevel: String,
    semester: Int,
    unit: Int,
): List<LibraryModels.PromptItem> = listPrompts(
    gradeLevel,
    semester,
    unit,
)
