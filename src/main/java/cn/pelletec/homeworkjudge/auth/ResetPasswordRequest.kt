/*
 * Sends a new password for the flow named by the token, reading the password state's current value
 * once, when the call is made.
 */
package cn.pelletec.homeworkjudge.auth

import androidx.compose.runtime.MutableState
import cn.pelletec.homeworkjudge.network.AuthApiClient
import cn.pelletec.homeworkjudge.network.AuthModels

internal suspend fun resetPasswordRequest(
    authApiClient: AuthApiClient,
    flowToken: String,
    password: MutableState<String>,
): AuthModels.EmailChallengeResponse {
    return authApiClient.resetPassword(
        flowToken,
        password.value,
    )
}
