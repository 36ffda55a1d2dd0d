/*
 * Asks the auth API to resend the email code for the flow named by the flow token.
 */
package cn.pelletec.homeworkjudge.auth

import cn.pelletec.homeworkjudge.network.AuthApiClient
import cn.pelletec.homeworkjudge.network.AuthModels

internal suspend fun resendEmailCodeRequest(
    authApiClient: AuthApiClient,
    flowToken: String,
): AuthModels.EmailChallengeResponse {
    return authApiClient.resendEmailCode(flowToken)
}
