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
import java.util.concurrent.CancellationException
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
    isSubmitting.value = true
    // These start empty, so a failure before any upload leaves cleanup with nothing to delete.
    var uploadedImages = emptyList<Uri>()
    var compressedImages = emptyList<Pair<String, String>>()
    suspend fun finishCreate() {
        // Cleanup has to run even when the submission was cancelled.
        withContext(NonCancellable + Dispatchers.IO) {
            cleanupUploadedImages(compressedImages, uploadedImages)
        }
        isSubmitting.value = false
    }
    try {
        val draft = requirementDraft.value
        // A null draft sends a null requirement; otherwise the free-type label is resolved here
        // from the context's resources.
        val requirementJson = draft?.let { gson.toJson(it.toEssayRequirement(context.getString(R.string.requirement_type_free))) }
        withContext(Dispatchers.IO) {
            // Uploads report progress through the setters, so a later failure or cancellation
            // still leaves finishCreate the images it must clean up.
            uploadImages(
                uploadedImages = { uploadedImages },
                setUploadedImages = { uploadedImages = it },
                context = context,
                drafts = draft,
                compressedImages = { compressedImages },
                setCompressedImages = { compressedImages = it },
                images = images,
            )
        }
        val classOid = selectedClass.value?.classOID
        withContext(Dispatchers.IO) {
            submitTaskRequest(
                taskApiClient = taskApiClient,
                uploadedImages = { uploadedImages },
                classOid = classOid,
                requirementJson = requirementJson,
                compressedImages = { compressedImages },
                batchMode = batchMode,
                selectedStudent = selectedStudent,
                fullScore = fullScore,
                upgradeRequirement = upgradeRequirement,
            )
        }
        // Notification permission is only a runtime request from Android 13 on, and is asked only
        // after the task was created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        onCreated()
    } catch (exception: CancellationException) {
        // Cancellation is rethrown so the generic catch below doesn't turn it into an error
        // message and the coroutine still stops.
        throw exception
    } catch (exception: Exception) {
        // Auth failures go to onAuthRequired instead of showing an error message.
        if (exception.isAuthError()) onAuthRequired() else errorMessage.value = exception.userMessage(context)
    } finally {
        finishCreate()
    }
}
