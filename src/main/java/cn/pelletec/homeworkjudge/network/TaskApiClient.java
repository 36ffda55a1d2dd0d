/*
 * Turns task and batch operations into calls that return parsed models. Each method gives
 * caller.execute a function from the access token to a TaskApiService Call, which puts the token
 * into every request's Authorization header. The create methods first build multipart content:
 * images through parts and optional text fields through text. export reads a streamed response
 * body into memory.
 */
package cn.pelletec.homeworkjudge.network;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Judging tasks and batches. Every call goes through AuthorizedCaller.
 */
public final class TaskApiClient {
    /**
     * Every uploaded file is labelled image/jpeg; nothing here inspects the file itself.
     */
    private static final MediaType IMAGE = MediaType.get("image/jpeg");
    private static final MediaType TEXT = MediaType.get("text/plain; charset=utf-8");
    private final TaskApiService taskApiService = ApiClient.create(TaskApiService.class);
    private final AuthorizedCaller caller;

    public TaskApiClient(Context context) {
        caller = new AuthorizedCaller(context);
    }

    public List<TaskModels.TaskItem> list() throws IOException {
        return caller.execute(taskApiService::list);
    }

    /**
     * keyword, status and both dates may be null, and are then left off the query; offset and
     * limit are always sent. Callers page by raising offset while the returned Page reports
     * hasMore.
     */
    public TaskModels.Page<TaskModels.TaskItem> page(String keyword, String status, String startDate, String endDate,
                                                     int offset, int limit) throws IOException {
        return caller.execute(accessToken ->
                taskApiService.page(accessToken, keyword, status, startDate, endDate, offset, limit));
    }

    public TaskModels.Page<TaskModels.BatchItem> batchPage(String keyword, String status, String startDate,
                                                           String endDate, int offset, int limit) throws IOException {
        return caller.execute(accessToken ->
                taskApiService.batchPage(accessToken, keyword, status, startDate, endDate, offset, limit));
    }

    public TaskModels.TaskItem detail(String taskOID) throws IOException {
        return caller.execute(accessToken -> taskApiService.detail(accessToken, taskOID));
    }

    public List<TaskModels.TaskItem> batchTasks(String batchOID) throws IOException {
        return caller.execute(accessToken -> taskApiService.batchTasks(accessToken, batchOID));
    }

    public TaskModels.TaskItem create(List<File> images, String studentOID, String classOID, String fullScore,
                                      String upgradeRequirement, String requirementJson, List<File> requirementImages)
            throws IOException {
        // The arguments are reordered to match the service, with classOID before studentOID. Both
        // image lists travel in the one parts list and are told apart by their field names.
        return caller.execute(accessToken -> taskApiService.create(accessToken, parts(images, requirementImages),
                text(classOID), text(studentOID), text(fullScore), text(upgradeRequirement), text(requirementJson)));
    }

    public TaskModels.BatchItem createBatch(List<File> images, String classOID, String requirementJson,
                                            List<File> requirementImages) throws IOException {
        return caller.execute(accessToken -> taskApiService.createBatch(accessToken, parts(images, requirementImages),
                text(classOID), text(requirementJson)));
    }

    public TaskModels.TaskItem retry(String taskOID) throws IOException {
        return caller.execute(accessToken -> taskApiService.retry(accessToken, taskOID));
    }

    public void delete(String taskOID) throws IOException {
        // The Void response carries no content, so its value is dropped.
        caller.execute(accessToken -> taskApiService.delete(accessToken, taskOID));
    }

    public TaskModels.BatchItem retryBatch(String batchOID, boolean failedOnly) throws IOException {
        return caller.execute(accessToken -> taskApiService.retryBatch(accessToken, batchOID, failedOnly));
    }

    public void deleteBatch(String batchOID) throws IOException {
        caller.execute(accessToken -> taskApiService.deleteBatch(accessToken, batchOID));
    }

    /**
     * Returns the report of the given format ("docx" or "pdf") as bytes.
     */
    public byte[] export(String taskOID, String format) throws IOException {
        // try-with-resources closes the body once bytes() has read it. Because the endpoint is
        // streamed, this read pulls the whole report into one array, so memory use grows with the
        // report's size.
        try (ResponseBody body = caller.execute(accessToken -> taskApiService.export(accessToken, taskOID, format))) {
            return body.bytes();
        }
    }

    /**
     * Both lists must be non-null; an empty list adds no parts. Task images come first under the
     * field "images", then requirement images under "requirementImages", and each part keeps its
     * file name.
     */
    private static List<MultipartBody.Part> parts(List<File> images, List<File> requirementImages) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (File file : images) {
            parts.add(MultipartBody.Part.createFormData("images", file.getName(), RequestBody.create(file, IMAGE)));
        }
        for (File file : requirementImages) {
            parts.add(MultipartBody.Part.createFormData("requirementImages", file.getName(),
                    RequestBody.create(file, IMAGE)));
        }
        return parts;
    }

    private static RequestBody text(String value) {
        // Optional fields such as upgradeRequirement can be passed as null; they come back as null
        // here and so are not sent.
        return value == null ? null : RequestBody.create(value, TEXT);
    }
}
