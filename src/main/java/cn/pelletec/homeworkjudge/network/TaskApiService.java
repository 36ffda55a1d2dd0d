/*
 * Declares the task and batch endpoints used by TaskApiClient: listings with optional filters and
 * offset paging, multipart creation, retry, delete and a streamed report download. Every method
 * takes the Authorization value first. OIDs and flags travel as query parameters even on POST
 * requests, and only the create calls carry a body.
 */
package cn.pelletec.homeworkjudge.network;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

interface TaskApiService {
    @GET("api/task/list")
    Call<List<TaskModels.TaskItem>> list(@Header("Authorization") String authorization);

    @GET("api/task/page")
    Call<TaskModels.Page<TaskModels.TaskItem>> page(
            @Header("Authorization") String authorization,
            @Query("keyword") String keyword,
            @Query("status") String status,
            @Query("startDate") String startDate,
            @Query("endDate") String endDate,
            @Query("offset") int offset,
            @Query("limit") int limit);

    @GET("api/task/batch/page")
    Call<TaskModels.Page<TaskModels.BatchItem>> batchPage(
            @Header("Authorization") String authorization,
            @Query("keyword") String keyword,
            @Query("status") String status,
            @Query("startDate") String startDate,
            @Query("endDate") String endDate,
            @Query("offset") int offset,
            @Query("limit") int limit);

    @GET("api/task/detail")
    Call<TaskModels.TaskItem> detail(@Header("Authorization") String authorization, @Query("taskOID") String taskOID);

    @GET("api/task/batch/tasks")
    Call<List<TaskModels.TaskItem>> batchTasks(
            @Header("Authorization") String authorization,
            @Query("batchOID") String batchOID);

    /**
     * A null text part is left out of the request.
     */
    @Multipart
    @POST("api/task/create")
    Call<TaskModels.TaskItem> create(
            @Header("Authorization") String authorization,
            @Part List<MultipartBody.Part> images,
            @Part("classOID") RequestBody classOID,
            @Part("studentOID") RequestBody studentOID,
            @Part("fullScore") RequestBody fullScore,
            @Part("upgradeRequirement") RequestBody upgradeRequirement,
            @Part("requirement") RequestBody requirement);

    /**
     * The unnamed List<MultipartBody.Part> adds each part under the name it was built with, which
     * lets task images and requirement images share this one parameter. The RequestBody parts take
     * their names from the annotation.
     */
    @Multipart
    @POST("api/task/batch/create")
    Call<TaskModels.BatchItem> createBatch(
            @Header("Authorization") String authorization,
            @Part List<MultipartBody.Part> images,
            @Part("classOID") RequestBody classOID,
            @Part("requirement") RequestBody requirement);

    @POST("api/task/retry")
    Call<TaskModels.TaskItem> retry(@Header("Authorization") String authorization, @Query("taskOID") String taskOID);

    @POST("api/task/delete")
    Call<Void> delete(@Header("Authorization") String authorization, @Query("taskOID") String taskOID);

    /**
     * failedOnly is always sent, as "true" or "false"; the server decides which tasks it limits
     * the retry to.
     */
    @POST("api/task/batch/retry")
    Call<TaskModels.BatchItem> retryBatch(
            @Header("Authorization") String authorization,
            @Query("batchOID") String batchOID,
            @Query("failedOnly") boolean failedOnly);

    @POST("api/task/batch/delete")
    Call<Void> deleteBatch(@Header("Authorization") String authorization, @Query("batchOID") String batchOID);

    @Streaming
    @GET("api/task/export")
    Call<ResponseBody> export(
            @Header("Authorization") String authorization,
            @Query("taskOID") String taskOID,
            @Query("format") String format);
}
