/*
 * Runs the e-mail identification step and writes its outcome into Compose state owned by the
 * caller. The loading flag brackets the call made on the IO dispatcher. A returned flow token then
 * decides between handing off to code verification and showing the password step.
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

/**
 * Identifies the entered e-mail; goes to code verification when a code was sent,
 * otherwise shows the password step.
 */
suspend fun submitEmailLogin(
    networkErrorMessage: String,
    onGoToVerifyCode: (String, String, Int) -> Unit,
    context: Context,
    isLoading: MutableState<Boolean>,
    authApiClient: AuthApiClient,
    email: MutableState<String>,
    errorMessage: MutableState<String>,
    flowTokenState: MutableState<String>,
    showPasswordStep: MutableState<Boolean>,
    inviteRequired: MutableState<Boolean>,
) {
    isLoading.value = true
    try {
        // The address is trimmed here and again for the callback, so stray spaces never reach the
        // server or the verify screen.
        val response = withContext(Dispatchers.IO) { authApiClient.identifyEmail(email.value.trim()) }
        val flowToken = response.flowToken
        if (!flowToken.isNullOrBlank()) {
            flowTokenState.value = flowToken
            if (response.currentStep == AuthModels.AuthFlowStep.CODE_SENT) {
                onGoToVerifyCode(
                    email.value.trim(),
                    flowToken,
                    response.resendCooldownRemaining.toInt()
                )
            } else {
                // Any step other than CODE_SENT shows the password step, and the invite field is
                // required only when the step is INVITE_REQUIRED.
                inviteRequired.value = response.currentStep == AuthModels.AuthFlowStep.INVITE_REQUIRED
                showPasswordStep.value = true
            }
        } else {
            errorMessage.value = networkErrorMessage
        }
    } catch (exception: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of being reported as an error by
        // the general catch below.
        throw exception
    } catch (exception: Exception) {
        errorMessage.value = exception.userMessage(context)
    } finally {
        isLoading.value = false
    }
}
