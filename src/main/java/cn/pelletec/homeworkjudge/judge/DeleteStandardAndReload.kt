/*
 * Deletes a standard off the main thread, clears the selection if the deleted item was selected,
 * then increments reloadTick; failures become an auth callback or a toast.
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

internal suspend fun deleteStandardAndReload(
    item: LibraryModels.StandardItem,
    selectedOID: String?,
    onSelect: (LibraryModels.StandardItem?) -> Unit,
    onAuthRequired: () -> Unit,
    context: Context,
    client: LibraryApiClient,
    reloadTick: MutableIntState
) {
    try {
        // If this throws, the selection and reloadTick are left unchanged.
        withContext(Dispatchers.IO) { client.deleteStandard(item.standardOID) }
        if (item.standardOID == selectedOID) onSelect(null)
        reloadTick.intValue += 1
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Auth errors call onAuthRequired instead of showing a message.
        if (e.isAuthError()) onAuthRequired() else Toast.makeText(context, e.userMessage(context), Toast.LENGTH_SHORT).show()
    }
}
