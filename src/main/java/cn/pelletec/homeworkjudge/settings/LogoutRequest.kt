/*
 * A thin wrapper that passes the token straight to the auth client's logout.
 */
package cn.pelletec.homeworkjudge.settings

import cn.pelletec.homeworkjudge.network.AuthApiClient

internal fun logoutRequest(authApiClient: AuthApiClient, accessToken: String) = authApiClient.logout(accessToken)
