/*
 * Builds one Retrofit instance shared by every API client, on an OkHttp client that adds an
 * Accept-Language header and a new random UUID span header to each request. create() makes the
 * typed service proxies. Their calls run synchronously through execute(), which returns the body
 * of a 2xx response and otherwise throws an ApiException holding the status code and the server's
 * message. The Retrofit base URL is read once, when this class initializes, so the system property
 * must be set before any client is first built.
 */
package cn.pelletec.homeworkjudge.network;

import cn.pelletec.homeworkjudge.BuildConfig;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

final class ApiClient {
    private static final Gson GSON = new Gson();
    /**
     * The interceptor runs for each request it sees, so each call that is sent gets its own UUID.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder()
            .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .header("Accept-Language", "zh-CN")
                    .header("X-Span-ID", UUID.randomUUID().toString())
                    .build()))
            .build();
    /**
     * Retrofit needs a base URL that ends in a slash, so one is added when it is missing. For
     * example, a base of .../app becomes .../app/, and relative paths such as api/auth/refresh
     * then resolve beneath it.
     */
    private static final Retrofit RETROFIT = new Retrofit.Builder()
            .baseUrl(baseUrl().concat(baseUrl().endsWith("/") ? "" : "/"))
            .client(HTTP_CLIENT)
            .addConverterFactory(GsonConverterFactory.create(GSON))
            .build();

    private ApiClient() {
    }

    /**
     * BuildConfig.API_BASE_URL, unless the system property "homeworkjudge.api" points elsewhere
     * (the stand-in server on this machine).
     */
    static String baseUrl() {
        return System.getProperty("homeworkjudge.api", BuildConfig.API_BASE_URL);
    }

    static <T> T create(Class<T> serviceClass) {
        return RETROFIT.create(serviceClass);
    }

    static <T> T execute(Call<T> call) throws IOException {
        Response<T> response = call.execute();
        if (response.isSuccessful()) {
            // For a Call<Void> such as logout, or for an empty 2xx body, this is null.
            return response.body();
        }
        // The error body is parsed as an ExceptionDetail. A JSON null body, or a missing or empty
        // message, keeps the fixed default text. An IOException while reading the body still
        // propagates.
        ResponseBody errorBody = response.errorBody();
        String message = "请求失败";
        if (errorBody != null) {
            try {
                AuthModels.ExceptionDetail detail = GSON.fromJson(errorBody.string(), AuthModels.ExceptionDetail.class);
                if (detail != null) {
                    message = detail.getMessage();
                }
            } catch (JsonParseException ignored) {
                // Keep the generic message when the server returns a non-JSON error body.
            }
        }
        throw new ApiException(response.code(), message);
    }
}
