/*
 * Declares the profile endpoints. The read and both updates all answer with a full UserProfile,
 * and the avatar upload is multipart, with the caller supplying its single part ready-built.
 */
package cn.pelletec.homeworkjudge.network;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

interface UserApiService {
    @GET("api/user/profile")
    Call<UserModels.UserProfile> profile(@Header("Authorization") String authorization);

    @POST("api/user/nickname")
    Call<UserModels.UserProfile> updateNickname(
            @Header("Authorization") String authorization,
            @Body UserModels.NicknameRequest request);

    @Multipart
    @POST("api/user/avatar")
    Call<UserModels.UserProfile> updateAvatar(
            @Header("Authorization") String authorization,
            @Part MultipartBody.Part file);
}
