/*
 * Saves a prompt from the edit form's state on the IO dispatcher and hands the returned item to
 * onSaved. isSaving stays true for the whole call and is cleared in finally, whatever the outcome.
 * Auth failures call onAuthRequired, other errors show a toast, and cancellation propagates.
 */
package cn.pelletec.homeworkjudge.judge

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import cn.pelletec.homeworkjudge.isAuthError
import cn.pelletec.homeworkjudge.network.LibraryApiClient
import cn.pelletec.homeworkjudge.network.LibraryModels
import cn.pelletec.homeworkjudge.userMessage

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 提示词保存协程体，含鉴权失败分支与 finally 收口。
 */
internal suspend fun runPromptEdit(
    context: Context,
    onAuthRequired: () -> Unit,
    client: LibraryApiClient,
    initial: LibraryModels.PromptItem?,
    title: MutableState<String>,
    content: MutableState<String>,
    gradeLevel: MutableState<String>,
    semester: MutableState<Int>,
    unit: MutableState<Int>,
    isSaving: MutableState<Boolean>,
    onSaved: (LibraryModels.PromptItem) -> Unit,
) {
    isSaving.value = true
    try {
        val saved = withContext(Dispatchers.IO) {
            // A null initial passes a null ID. Title and content are trimmed, while grade,
            // semester and unit are sent as they are.
            client.savePrompt(
                initial?.promptOID,
                title.value.trim(),
                content.value.trim(),
                gradeLevel.value,
                semester.value,
                unit.value
            )
        }
        // This is reached only on success, so onSaved always receives the item that savePrompt
        // returned.
        onSaved(saved)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        if (e.isAuthError()) {
            onAuthRequired()
        } else {
            Toast.makeText(context, e.userMessage(context), Toast.LENGTH_SHORT).show()
        }
    } finally {
        isSaving.value = false
    }
}
