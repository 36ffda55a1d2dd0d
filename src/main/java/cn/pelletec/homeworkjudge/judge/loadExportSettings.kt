/*
 * Fetches the full settings bundle through the client in one suspending call and returns it
 * unchanged.
 */
package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.network.SettingsApiClient
import cn.pelletec.homeworkjudge.network.SettingsModels

suspend fun loadExportSettings(client: SettingsApiClient): SettingsModels.SettingsBundle {
    return client.get()
}
