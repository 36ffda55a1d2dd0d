/*
 * Deletes a standard on Dispatchers.IO, then bumps a shared integer tick. The tick changes only
 * after the remote call returns without throwing, so a failed delete leaves it unchanged. Failures
 * go either to an auth callback or to a short toast.
 */
package cn.pelletec.homeworkjudge.judge

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableIntState

import cn.pelletec.homeworkjudge.isAuthError
import cn.pelletec.homeworkjudge.network.LibraryApiClient
import cn.pelletec.homeworkjudge.network.LibraryModels.StandardItem
import cn.pelletec.homeworkjudge.userMessage

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RunStandardDeleteAction(
    private val reloadTickState: MutableIntState,
    private val client: LibraryApiClient,
    private val target: StandardItem,
    private val onAuthRequired: () -> Unit,
    private val context: Context,
) {
    suspend operator fun invoke() {
        try {
            // On return, execution resumes on the caller's dispatcher, where the tick write and
            // any toast happen.
            withContext(Dispatchers.IO) { DeleteStandardRemote(client, target).invoke() }
            // Bumping the tick triggers a reload of the list
            reloadTickState.intValue = reloadTickState.intValue + 1
        } catch (cancellationException: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of being reported as an
            // error.
            throw cancellationException
        } catch (e: Exception) {
            // Auth failures call onAuthRequired and show no toast; every other exception shows its
            // userMessage text.
            if (e.isAuthError()) onAuthRequired()
            else Toast.makeText(context, e.userMessage(context), Toast.LENGTH_SHORT).show()
        }
    }
}
