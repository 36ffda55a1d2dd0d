/*
 * Deletes a prompt item through the client, using only its promptOID.
 */
package cn.pelletec.homeworkjudge.judge

import cn.pelletec.homeworkjudge.network.LibraryApiClient
import cn.pelletec.homeworkjudge.network.LibraryModels

fun LibraryApiClient.deletePromptItem(target: LibraryModels.PromptItem) {
    deletePrompt(target.promptOID)
}
