/*
 * Asks the server to resend the email verification code for the given flow token and reflects the
 * result in Compose state. The network call runs on the IO dispatcher; on success the typed code
 * is cleared, the cooldown and epoch are refreshed and focus returns to the input; other failures
 * become a user-facing error message.
 */
package cn.pelletec.homeworkjudge.auth

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import cn.pelletec.homeworkjudge.network.AuthApiClient
import cn.pelletec.homeworkjudge.userMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun resendVerifyCode(
    focusRequester: FocusRequester,
    context: Context,
    isResending: MutableState<Boolean>,
    authApiClient: AuthApiClient,
    flowToken: String,
    code: MutableState<String>,
    resendCountdown: MutableIntState,
    resendEpoch: MutableIntState,
    errorMessage: MutableState<String>
) {
    // Set before the request; the finally block resets it on success, error or cancellation.
    isResending.value = true
    try {
        val response = withContext(Dispatchers.IO) {
            authApiClient.resendEmailCode(flowToken)
        }
        code.value = ""
        // The server's remaining cooldown becomes the new countdown start.
        resendCountdown.intValue = response.resendCooldownRemaining.toInt()
        // Bumping the epoch restarts the countdown for the new code
        resendEpoch.intValue += 1
        focusRequester.requestFocus()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        errorMessage.value = e.userMessage(context)
    } finally {
        isResending.value = false
    }
}
