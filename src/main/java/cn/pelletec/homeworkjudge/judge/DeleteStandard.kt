/*
 * Deletes a standard on the server through the client, using the item's standardOID.
 */
package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.network.LibraryApiClient
import cn.pelletec.homeworkjudge.network.LibraryModels

suspend fun deleteStandard(client: LibraryApiClient, item: LibraryModels.StandardItem) {
    client.deleteStandard(item.standardOID)
}
