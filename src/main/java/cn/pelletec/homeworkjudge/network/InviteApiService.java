/*
 * Invite-code endpoints. generate is a POST that declares no request body, so only the
 * Authorization header carries data.
 */
package cn.pelletec.homeworkjudge.network;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

interface InviteApiService {
    @GET("api/invite/list")
    Call<List<InviteModels.InviteCodeItem>> list(@Header("Authorization") String authorization);

    @POST("api/invite/generate")
    Call<InviteModels.InviteCodeItem> generate(@Header("Authorization") String authorization);
}
