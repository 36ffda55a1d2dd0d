/*
 * Saves export settings on the IO dispatcher and reports the outcome: a saved toast then onBack,
 * onAuthRequired for auth errors, or otherwise an error toast. isSaving stays true for the whole
 * attempt.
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

suspend fun runExportSave(
    context: Context,
    onBack: () -> Unit,
    onAuthRequired: () -> Unit,
    isSaving: MutableState<Boolean>,
    client: SettingsApiClient,
    settings: MutableState<SettingsModels.ExportSettings>,
) {
    isSaving.value = true
    try {
        withContext(Dispatchers.IO) {
            saveExportSettings(client, settings)
        }
        Toast.makeText(context, R.string.settings_saved, Toast.LENGTH_SHORT).show()
        onBack()
    } catch (error: CancellationException) {
        // Rethrown so that coroutine cancellation propagates instead of showing up as a failure
        // toast.
        throw error
    } catch (error: Exception) {
        if (error.isAuthError()) onAuthRequired() else Toast.makeText(context, error.userMessage(context), Toast.LENGTH_SHORT).show()
    } finally {
        // Cleared here so the flag resets on success, on error and on cancellation alike.
        isSaving.value = false
    }
}
