/*
 * Declares the Retrofit endpoints for the prompt and standard libraries. Each library can be
 * listed, saved (the call returns the stored item) and deleted by its OID. Every method takes the
 * Authorization header value as its first argument, which is the shape the clients in this package
 * hand to AuthorizedCaller.
 */
package cn.pelletec.homeworkjudge.network;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

interface LibraryApiService {
    /**
     * semester and unit are primitive ints, so both always appear in the query string. gradeLevel
     * is a String, and Retrofit leaves it out of the URL when it is null.
     */
    @GET("api/library/prompt/list")
    Call<List<LibraryModels.PromptItem>> listPrompts(
            @Header("Authorization") String authorization,
            @Query("gradeLevel") String gradeLevel,
            @Query("semester") int semester,
            @Query("unit") int unit);

    @POST("api/library/prompt/save")
    Call<LibraryModels.PromptItem> savePrompt(
            @Header("Authorization") String authorization,
            @Body LibraryModels.PromptSaveRequest request);

    @POST("api/library/prompt/delete")
    Call<Void> deletePrompt(@Header("Authorization") String authorization, @Query("promptOID") String promptOID);

    @GET("api/library/standard/list")
    Call<List<LibraryModels.StandardItem>> listStandards(@Header("Authorization") String authorization);

    @POST("api/library/standard/save")
    Call<LibraryModels.StandardItem> saveStandard(
            @Header("Authorization") String authorization,
            @Body LibraryModels.StandardSaveRequest request);

    @POST("api/library/standard/delete")
    Call<Void> deleteStandard(@Header("Authorization") String authorization, @Query("standardOID") String standardOID);
}
