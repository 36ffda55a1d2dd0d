/*
 * Wraps a name submission with trimming, a loading flag and user-readable error reporting.
 */
package cn.pelletec.homeworkjudge.classroom

import android.content.Context
import androidx.compose.runtime.MutableState
import cn.pelletec.homeworkjudge.userMessage
import java.util.concurrent.CancellationException

/** 命名创建弹窗提交，异常映射为用户可读提示。 */
internal suspend fun submitNameCreate(
    onSubmit: suspend (String) -> Unit,
    name: String,
    context: Context,
    isLoading: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    isLoading.value = true
    try {
        onSubmit(name.trim())
    } catch (e: CancellationException) {
        // Rethrown so cancellation stops the coroutine instead of being shown as an error.
        throw e
    } catch (e: Exception) {
        error.value = e.userMessage(context)
    } finally {
        // Cleared even on failure or cancellation.
        isLoading.value = false
    }
}
