/*
 * Creates a task from the current form state and sends it. It marks the form as submitting, turns
 * any requirement draft into JSON and has copyImagesToCache fill the two shared file refs on the
 * IO dispatcher. It then passes those files and the class, batch, student, score and upgrade
 * selections to submitTask. A success may ask for notification permission and then calls
 * onCreated, while failures go to onAuthRequired or errorMessage. Cancellation is rethrown, and
 * finishCreate runs on every path.
 */
package cn.pelletec.homeworkjudge.judge

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import cn.pelletec.homeworkjudge.R
import cn.pelletec.homeworkjudge.isAuthError
import cn.pelletec.homeworkjudge.network.EduModels
import cn.pelletec.homeworkjudge.network.TaskApiClient
import cn.pelletec.homeworkjudge.userMessage
import com.google.gson.Gson
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal suspend fun submitTaskCreate(
    context: Context,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    onCreated: () -> Unit,
    onAuthRequired: () -> Unit,
    isSubmitting: MutableState<Boolean>,
    requirementDraft: MutableState<RequirementDraft?>,
    gson: Gson,
    images: MutableState<List<Uri>>,
    selectedClass: MutableState<EduModels.ClassWithGrade?>,
    taskApiClient: TaskApiClient,
    batchMode: MutableState<Boolean>,
    selectedStudent: MutableState<EduModels.Student?>,
    fullScore: MutableIntState,
    upgradeRequirement: MutableState<String>,
    errorMessage: MutableState<String?>,
) {
    // This is set before the first suspension, and only finishCreate clears it.
    isSubmitting.value = true
    // These start empty, so a failure before any copy leaves cleanup with nothing to delete.
    val files = Ref.ObjectRef<List<File>>().apply { element = emptyList() }
    val requirementFiles = Ref.ObjectRef<List<File>>().apply { element = emptyList() }
    // Called from the finally block, so it runs exactly once per submission, whether it succeeded,
    // failed or was cancelled.
    suspend fun finishCreate() {
        // Cleanup has to run even when the submission was cancelled.
        withContext(NonCancellable + Dispatchers.IO) {
            cleanupTempFiles(files, requirementFiles)
        }
        // The submitting flag is cleared only after the temp files have been deleted.
        isSubmitting.value = false
    }
    try {
        val draft = requirementDraft.value
        // requirementJson is null when there is no draft.
        val requirementJson = draft?.let { gson.toJson(it.toEssayRequirement(context.getString(R.string.requirement_type_free))) }
        withContext(Dispatchers.IO) {
            // The copies are kept in the refs as they are made, so a later failure or cancellation
            // still leaves finishCreate the files it must clean up.
            copyImagesToCache(files, context, draft, requirementFiles, images)
        }
        // This is null when no class is selected, and is passed on unchanged.
        val classOid = selectedClass.value?.classOID
        withContext(Dispatchers.IO) {
            submitTask(
                client = taskApiClient,
                files = files,
                classOID = classOid,
                requirementJson = requirementJson,
                requirementFiles = requirementFiles,
                batchMode = batchMode,
                selectedStudent = selectedStudent,
                fullScore = fullScore,
                upgradeRequirement = upgradeRequirement,
            )
        }
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
        // skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        // launch does not wait for the user's answer, so onCreated runs whether or not the
        // permission is granted.
        onCreated()
    } catch (exception: CancellationException) {
        throw exception
    } catch (exception: Exception) {
        if (exception.isAuthError()) onAuthRequired() else errorMessage.value = exception.userMessage(context)
    } finally {
        finishCreate()
    }
}
