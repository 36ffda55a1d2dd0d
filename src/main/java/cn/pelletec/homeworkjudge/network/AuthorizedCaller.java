/*
 * Runs a request that needs a bearer token. It reads the token from AuthSession and passes the
 * finished header value to a function that builds the Retrofit call. A 401 when no refresh token
 * is stored clears the session at once. Errors other than 401, including plain network
 * IOExceptions on a call, are rethrown and leave the session as it was.
 */
package cn.pelletec.homeworkjudge.network;

import android.content.Context;

import java.io.IOException;
import java.util.function.Function;

import retrofit2.Call;

final class AuthorizedCaller {
    private final Context context;
    private final AuthApiClient authApiClient;

    AuthorizedCaller(Context context) {
        this.context = context.getApplicationContext();
        // Each instance builds its own AuthApiClient. refreshToken() needs nothing beyond the
        // stored session.
        this.authApiClient = new AuthApiClient(context);
    }

    <T> T execute(Function<String, Call<T>> call) throws IOException {
        String accessToken = AuthSession.getAccessToken(context);
        if (accessToken == null) {
            throw new ApiException(401, "请先登录");
        }
        try {
            return ApiClient.execute(call.apply("Bearer " + accessToken));
        } catch (ApiException error) {
            if (error.getStatusCode() != 401 || AuthSession.getRefreshToken(context) == null) {
                if (error.getStatusCode() == 401) {
                    AuthSession.clear(context);
                }
                throw error;
            }
        }
        // Unauthorized with a refresh token: refresh once and retry, dropping the session if the refresh fails.
        AuthModels.AuthTokenResponse refreshed;
        try {
            refreshed = authApiClient.refreshToken();
            AuthSession.saveToken(context, refreshed);
        } catch (IOException error) {
            AuthSession.clear(context);
            throw error;
        }
        try {
            // The function is applied again to build a new Call, because a Retrofit Call can be
            // executed only once.
            return ApiClient.execute(call.apply("Bearer " + refreshed.getAccessToken()));
        } catch (ApiException error) {
            // As with the first call, only a 401 ends the session; any other error is rethrown.
            if (error.getStatusCode() == 401) {
                AuthSession.clear(context);
            }
            throw error;
        }
    }
}
