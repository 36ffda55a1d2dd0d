/*
 * Deletes one standard on the server, identified by its standardOID.
 */
package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.network.LibraryApiClient
import cn.pelletec.homeworkjudge.network.LibraryModels.StandardItem

internal class DeleteStandardRemote(
    private val client: LibraryApiClient,
    private val target: StandardItem,
) {
    /**
     * Runs on the caller's dispatcher; RunStandardDeleteAction moves it onto Dispatchers.IO.
     */
    suspend operator fun invoke() {
        client.deleteStandard(target.standardOID)
    }
}
