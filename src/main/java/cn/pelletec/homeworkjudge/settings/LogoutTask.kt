/*
 * Runs a logout. It sets the progress flag, calls the server on the IO dispatcher only when a
 * token exists, then always clears the flag and signals logout.
 */
package cn.pelletec.homeworkjudge.settings

import androidx.compose.runtime.MutableState

import cn.pelletec.homeworkjudge.network.AuthApiClient

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun logoutTask(
    accessToken: String?,
    onLoggedOut: () -> Unit,
    isLoggingOut: MutableState<Boolean>,
    authApiClient: AuthApiClient,
) { isLoggingOut.value = true
    try {
        if (accessToken != null) withContext(Dispatchers.IO) { logoutRequest(authApiClient, accessToken) }
    } catch (cancellation: CancellationException) {
        // Cancellation is rethrown so it still propagates, while every other error is swallowed.
        throw cancellation
    } catch (e: Exception) {
        // A failed server logout still logs out locally
    } finally {
        isLoggingOut.value = false
        // This runs even after a failure or a cancellation.
        onLoggedOut()
    }
}
