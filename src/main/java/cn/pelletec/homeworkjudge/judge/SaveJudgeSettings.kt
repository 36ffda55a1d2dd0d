/*
 * Sends judge settings through the client's saveJudge and returns the settings that call hands
 * back.
 */
package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.network.SettingsApiClient
import cn.pelletec.homeworkjudge.network.SettingsModels

internal suspend fun saveJudgeSettings(
    settingsApiClient: SettingsApiClient,
    body: SettingsModels.JudgeSettings,
): SettingsModels.JudgeSettings =
    settingsApiClient.saveJudge(body)
