/*
 * Fetches the user profile by suspending on the client's profile call and returning its result.
 */
package cn.pelletec.homeworkjudge

import cn.pelletec.homeworkjudge.network.UserApiClient
import cn.pelletec.homeworkjudge.network.UserModels

suspend fun loadUserProfile(
    userApiClient: UserApiClient,
): UserModels.UserProfile = userApiClient.profile()
