/*
 * Turns the page's Compose selections into a judge-settings request, saves it on the IO dispatcher
 * and reports the result. isSaving stays true for the whole attempt. On success it shows a toast
 * and calls onBack; auth errors call onAuthRequired and other errors show a message toast.
 */
package cn.pelletec.homeworkjudge.judge

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import cn.pelletec.homeworkjudge.R
import cn.pelletec.homeworkjudge.isAuthError
import cn.pelletec.homeworkjudge.network.SettingsApiClient
import cn.pelletec.homeworkjudge.network.SettingsModels
import cn.pelletec.homeworkjudge.userMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveJudgeSettingsFromPage(
    context: Context,
    onBack: () -> Unit,
    onAuthRequired: () -> Unit,
    isSaving: MutableState<Boolean>,
    focus: MutableState<Set<String>>,
    dimensions: MutableState<Set<String>>,
    scoreSystem: MutableState<String>,
    settingsApiClient: SettingsApiClient,
) {
    isSaving.value = true
    try {
        val body = SettingsModels.JudgeSettings().apply {
            // Order follows FOCUS_OPTIONS, not the set, and unknown keys drop out: options a,b,c
            // with {c,a} give [a,c].
            sideCommentFocus = FOCUS_OPTIONS.map { it.first }.filter { it in focus.value }
            this.dimensions = DIMENSION_OPTIONS.map { it.first }.filter { it in dimensions.value }
            this.scoreSystem = scoreSystem.value
        }
        withContext(Dispatchers.IO) {
            saveJudgeSettings(settingsApiClient, body)
        }
        Toast.makeText(context, R.string.settings_saved, Toast.LENGTH_SHORT).show()
        onBack()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        if (e.isAuthError()) onAuthRequired() else Toast.makeText(context, e.userMessage(context), Toast.LENGTH_SHORT).show()
    } finally {
        isSaving.value = false
    }
}
