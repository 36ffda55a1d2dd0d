/*
 * Returns the standard items fetched by the client's listStandards call, unchanged.
 */
package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.network.LibraryApiClient
import cn.pelletec.homeworkjudge.network.LibraryModels

suspend fun loadStandards(client: LibraryApiClient): List<LibraryModels.StandardItem> {
    return client.listStandards()
}
