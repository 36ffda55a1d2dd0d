/*
 * Reads the password state once at call time and passes it between the token and invite to
 * challengeEmail, returning that response unchanged.
 */
package cn.pelletec.homeworkjudge.auth

import androidx.compose.runtime.MutableState

import cn.pelletec.homeworkjudge.network.AuthApiClient
import cn.pelletec.homeworkjudge.network.AuthModels

fun challengeEmailRequest(
    authApiClient: AuthApiClient,
    token: String,
    invite: String,
    password: MutableState<String>,
): AuthModels.EmailChallengeResponse = authApiClient.challengeEmail(
    token,
    password.value,
    invite
)
