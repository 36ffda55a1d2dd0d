/*
 * Wraps the code verification request with a loading flag: the flag is set, the request runs on
 * IO, and the result goes to onSuccess or becomes a message in errorMessage.
 */
package cn.pelletec.homeworkjudge.auth

import android.content.Context
import androidx.compose.runtime.MutableState
import cn.pelletec.homeworkjudge.network.AuthApiClient
import cn.pelletec.homeworkjudge.network.AuthModels
import cn.pelletec.homeworkjudge.userMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun verifyCodeSubmit(
    isLoading: MutableState<Boolean>,
    authApiClient: AuthApiClient,
    flowToken: String,
    code: MutableState<String>,
    errorMessage: MutableState<String>,
    context: Context,
    onSuccess: (AuthModels.EmailCodeVerifyResponse) -> Unit,
) {
    isLoading.value = true
    try {
        // The IO dispatcher keeps the network call off the calling thread. Control returns to the
        // caller's context afterwards.
        val response = withContext(Dispatchers.IO) {
            verifyCodeRequest(authApiClient, flowToken, code)
        }
        onSuccess(response)
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        errorMessage.value = error.userMessage(context)
    } finally {
        // The flag is cleared on success, failure and cancellation alike.
        isLoading.value = false
    }
}
