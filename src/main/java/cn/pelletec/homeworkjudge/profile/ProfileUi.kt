/*
 * Two suspend helpers send a profile change through UserApiClient on the IO dispatcher and pass
 * the returned profile to a caller callback. Each sets a Compose flag first and clears it in
 * finally, so it resets on success, failure or cancellation; other exceptions become a message in
 * errorMessage.
 */
package cn.pelletec.homeworkjudge.profile

import android.content.Context
import androidx.compose.runtime.MutableState
import cn.pelletec.homeworkjudge.network.UserApiClient
import cn.pelletec.homeworkjudge.network.UserModels
import cn.pelletec.homeworkjudge.userMessage
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun submitNickname(
    onSuccess: (UserModels.UserProfile) -> Unit,
    context: Context,
    isLoading: MutableState<Boolean>,
    userApiClient: UserApiClient,
    nickname: MutableState<String>,
    errorMessage: MutableState<String>,
) {
    isLoading.value = true
    try {
        val updatedUser = withContext(Dispatchers.IO) {
            // Only surrounding whitespace is removed, so a blank nickname is sent as an empty
            // string.
            userApiClient.updateNickname(nickname.value.trim())
        }
        onSuccess(updatedUser)
    } catch (throwable: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of being shown as an error
        // message.
        throw throwable
    } catch (throwable: Exception) {
        errorMessage.value = throwable.userMessage(context)
    } finally {
        isLoading.value = false
    }
}

internal suspend fun uploadAvatar(
    onProfileUpdated: (UserModels.UserProfile) -> Unit,
    context: Context,
    file: File,
    isUploading: MutableState<Boolean>,
    userApiClient: UserApiClient,
    errorMessage: MutableState<String>,
) {
    isUploading.value = true
    try {
        // Whatever the outcome, finally deletes the file, so a failed upload cannot be retried
        // with the same file.
        val updatedUser = withContext(Dispatchers.IO) {
            userApiClient.updateAvatar(file)
        }
        onProfileUpdated(updatedUser)
    } catch (throwable: CancellationException) {
        throw throwable
    } catch (throwable: Exception) {
        errorMessage.value = throwable.userMessage(context)
    } finally {
        // The cropped image is only needed for this upload
        file.delete()
        isUploading.value = false
    }
}
