/*
 * Declares the settings endpoints: one GET that returns the judge and export settings together,
 * and one POST per group whose body is the whole settings object and whose response is the saved
 * copy.
 */
package cn.pelletec.homeworkjudge.network;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

interface SettingsApiService {
    @GET("api/settings/get")
    Call<SettingsModels.SettingsBundle> get(@Header("Authorization") String authorization);

    @POST("api/settings/judge/save")
    Call<SettingsModels.JudgeSettings> saveJudge(
            @Header("Authorization") String authorization,
            @Body SettingsModels.JudgeSettings settings);

    @POST("api/settings/export/save")
    Call<SettingsModels.ExportSettings> saveExport(
            @Header("Authorization") String authorization,
            @Body SettingsModels.ExportSettings settings);
}
