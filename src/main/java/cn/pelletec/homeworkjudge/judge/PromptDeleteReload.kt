/*
 * Deletes a prompt on the IO dispatcher, then bumps a reload counter so that anything watching it
 * fetches the list again. Auth failures go to a callback, and other failures show a short toast.
 */
package cn.pelletec.homeworkjudge.judge

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableIntState

import cn.pelletec.homeworkjudge.isAuthError
import cn.pelletec.homeworkjudge.network.LibraryApiClient
import cn.pelletec.homeworkjudge.network.LibraryModels
import cn.pelletec.homeworkjudge.userMessage

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 删除提示词并触发 reloadTick 刷新。
 */
internal suspend fun deletePromptAndReload(
    context: Context,
    onAuthRequired: () -> Unit,
    client: LibraryApiClient,
    target: LibraryModels.PromptItem,
    reloadTick: MutableIntState
) {
    try {
        withContext(Dispatchers.IO) {
            client.deletePrompt(target.promptOID)
        }
        // This runs only when the delete returns without throwing, so a failed delete never
        // triggers a reload.
        reloadTick.intValue++
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that a cancelled coroutine stops and is never shown as an
        // error toast.
        throw e
    } catch (e: Exception) {
        if (e.isAuthError()) {
            onAuthRequired()
        } else {
            Toast.makeText(context, e.userMessage(context), Toast.LENGTH_SHORT).show()
        }
    }
}
