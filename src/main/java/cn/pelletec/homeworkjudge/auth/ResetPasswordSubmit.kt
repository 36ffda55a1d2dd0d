/*
 * Runs the password reset request while a loading flag is raised, then passes the response to
 * onSuccess or writes a readable error message into errorMessage.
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

internal suspend fun resetPasswordSubmit(
    isLoading: MutableState<Boolean>,
    authApiClient: AuthApiClient,
    flowToken: String,
    password: MutableState<String>,
    errorMessage: MutableState<String>,
    context: Context,
    onSuccess: (AuthModels.EmailChallengeResponse) -> Unit,
) {
    isLoading.value = true
    try {
        // The request runs on the IO dispatcher, and withContext resumes on the caller's context,
        // so onSuccess and the state writes happen there.
        val response = withContext(Dispatchers.IO) {
            resetPasswordRequest(authApiClient, flowToken, password)
        }
        onSuccess(response)
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        // This also catches exceptions thrown by onSuccess, because that call sits inside the try.
        errorMessage.value = error.userMessage(context)
    } finally {
        isLoading.value = false
    }
}
