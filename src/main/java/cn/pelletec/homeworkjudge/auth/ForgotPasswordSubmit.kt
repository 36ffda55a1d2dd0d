/*
 * Drives the forgot-password confirm action against Compose state owned by the caller. The confirm
 * dialog is closed however the request ends, loading is cleared in finally, and errors show up as
 * a user-facing message.
 */
package cn.pelletec.homeworkjudge.auth

import android.content.Context

import androidx.compose.runtime.MutableState

import cn.pelletec.homeworkjudge.network.AuthApiClient
import cn.pelletec.homeworkjudge.userMessage

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Requests a password reset and moves on to code verification, keeping the
 * current token when the response carries none.
 */
suspend fun submitForgotPassword(
    onGoToVerifyCode: (String, String, Int) -> Unit,
    token: String,
    context: Context,
    isLoading: MutableState<Boolean>,
    authApiClient: AuthApiClient,
    showForgotConfirm: MutableState<Boolean>,
    email: MutableState<String>,
    errorMessage: MutableState<String>,
) {
    isLoading.value = true
    try {
        val response = withContext(Dispatchers.IO) { authApiClient.forgotPassword(token) }
        showForgotConfirm.value = false
        // The address passed on is the trimmed text from the e-mail state, not a value taken from
        // the response.
        onGoToVerifyCode(
            email.value.trim(),
            response.flowToken ?: token,
            response.resendCooldownRemaining.toInt()
        )
    } catch (exception: CancellationException) {
        // Rethrown so that cancellation ends the coroutine rather than being reported through
        // errorMessage.
        throw exception
    } catch (exception: Exception) {
        showForgotConfirm.value = false
        errorMessage.value = exception.userMessage(context)
    } finally {
        isLoading.value = false
    }
}
