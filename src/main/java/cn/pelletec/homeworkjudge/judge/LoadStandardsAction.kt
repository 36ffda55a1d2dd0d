/*
 * Fetches every standard from the client, suspending on whatever dispatcher the caller uses.
 */
package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.network.LibraryApiClient
import cn.pelletec.homeworkjudge.network.LibraryModels.StandardItem

internal class LoadStandardsAction(private val client: LibraryApiClient) {
    suspend operator fun invoke(): List<StandardItem> = client.listStandards()
}
