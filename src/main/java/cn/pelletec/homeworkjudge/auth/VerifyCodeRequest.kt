/*
 * Submits the email verification code for the flow named by the token, reading the code state's
 * current value when the call is made.
 */
package cn.pelletec.homeworkjudge.auth

import androidx.compose.runtime.MutableState
import cn.pelletec.homeworkjudge.network.AuthApiClient
import cn.pelletec.homeworkjudge.network.AuthModels

internal suspend fun verifyCodeRequest(
    authApiClient: AuthApiClient,
    flowToken: String,
    code: MutableState<String>,
): AuthModels.EmailCodeVerifyResponse {
    return authApiClient.verifyEmailCode(
        flowToken,
        code.value,
    )
}
