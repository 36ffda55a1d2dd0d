/*
 * Sends the settings state's current value through saveExport and returns the call's result
 * without writing it back into the state.
 */
package cn.pelletec.homeworkjudge.judge

import androidx.compose.runtime.MutableState

import cn.pelletec.homeworkjudge.network.SettingsApiClient
import cn.pelletec.homeworkjudge.network.SettingsModels

suspend fun saveExportSettings(
    client: SettingsApiClient,
    settings: MutableState<SettingsModels.ExportSettings>,
): SettingsModels.ExportSettings {
    return client.saveExport(settings.value)
}
