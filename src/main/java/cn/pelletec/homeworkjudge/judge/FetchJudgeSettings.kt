/*
 * Fetches the judge settings bundle by passing the call straight to the settings API client's get.
 */
package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.network.SettingsApiClient
import cn.pelletec.homeworkjudge.network.SettingsModels

internal suspend fun fetchJudgeSettings(settingsApiClient: SettingsApiClient): SettingsModels.SettingsBundle =
    settingsApiClient.get()
