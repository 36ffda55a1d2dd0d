/*
 * Retrofit endpoint for the newest app version record, called without any Authorization header.
 */
package cn.pelletec.homeworkjudge.network;

import retrofit2.Call;
import retrofit2.http.GET;

interface AppApiService {
    @GET("api/app/version/latest")
    Call<AppModels.AppVersionLatest> latest();
}
