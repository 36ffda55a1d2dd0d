/*
 * Deletes a prompt off the main thread, then, back on the caller's context, clears the selection
 * if that prompt was selected and increments reloadTick. Auth errors go to onAuthRequired, and
 * other failures show a short toast.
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.deletePromptAndReload(
    target: LibraryModels.PromptItem,
    selectedOID: String?,
    onSelect: (LibraryModels.PromptItem?) -> Unit,
    onAuthRequired: () -> Unit,
    context: Context,
    client: LibraryApiClient,
    reloadTick: MutableIntState,
) {
    try {
        withContext(Dispatchers.IO) { client.deletePromptItem(target) }
        // This runs only after the delete has returned, so a failed delete leaves the selection
        // and reloadTick unchanged.
        if (target.promptOID == selectedOID) {
            onSelect(null)
        }
        reloadTick.intValue++
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        if (e.isAuthError()) {
            onAuthRequired()
        } else {
            Toast.makeText(context, e.userMessage(context), Toast.LENGTH_SHORT).show()
        }
    }
}
