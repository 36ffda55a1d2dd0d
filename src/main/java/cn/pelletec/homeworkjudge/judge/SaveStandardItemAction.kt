/*
 * Saves a standard's name and content through the client on Dispatchers.IO, raising a saving flag
 * around the call. On success the returned item goes to onSaved. On failure, auth errors call
 * onAuthRequired and others show a toast. The flag is cleared in finally, so it resets after
 * success, failure or cancellation.
 */
package cn.pelletec.homeworkjudge.judge

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import cn.pelletec.homeworkjudge.isAuthError
import cn.pelletec.homeworkjudge.network.LibraryApiClient
import cn.pelletec.homeworkjudge.network.LibraryModels.StandardItem
import cn.pelletec.homeworkjudge.userMessage

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SaveStandardItemAction(
    private val isSavingState: MutableState<Boolean>,
    private val client: LibraryApiClient,
    private val initial: StandardItem?,
    private val nameState: MutableState<String>,
    private val contentState: MutableState<String>,
    private val onSaved: (StandardItem) -> Unit,
    private val onAuthRequired: () -> Unit,
    private val context: Context,
) {
    suspend operator fun invoke() {
        // Raised before the request starts, so the flag is already true while the client call is
        // suspended.
        isSavingState.value = true
        try {
            val saved = withContext(Dispatchers.IO) {
                // initial may be null; the client receives the state holders themselves, not
                // strings read from them.
                client.saveStandardItem(initial, nameState, contentState)
            }
            // Runs back on the caller's dispatcher once withContext returns the saved item.
            onSaved(saved)
        } catch (cancellationException: CancellationException) {
            // Rethrown so that cancellation propagates, while the finally block still clears the
            // flag.
            throw cancellationException
        } catch (e: Exception) {
            if (e.isAuthError()) onAuthRequired()
            else Toast.makeText(context, e.userMessage(context), Toast.LENGTH_SHORT).show()
        } finally {
            isSavingState.value = false
        }
    }
}
