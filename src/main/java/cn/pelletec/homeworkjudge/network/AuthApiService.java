/*
 * Retrofit contract for the email sign-in flow, token refresh and logout. Each flow step posts a
 * JSON body that carries the flow token and gets back the next step. The challenge, resend,
 * forgot-password and reset calls share one response type, which can also carry tokens.
 */
package cn.pelletec.homeworkjudge.network;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

interface AuthApiService {
    @POST("api/auth/email/identity")
    Call<AuthModels.EmailIdentityResponse> identifyEmail(@Body AuthModels.EmailIdentityRequest request);

    @POST("api/auth/email/challenge")
    Call<AuthModels.EmailChallengeResponse> challengeEmail(@Body AuthModels.EmailChallengeRequest request);

    @POST("api/auth/email/code/resend")
    Call<AuthModels.EmailChallengeResponse> resendEmailCode(@Body AuthModels.EmailCodeResendRequest request);

    @POST("api/auth/email/password/forgot")
    Call<AuthModels.EmailChallengeResponse> forgotPassword(@Body AuthModels.EmailPasswordForgotRequest request);

    @POST("api/auth/email/code/verify")
    Call<AuthModels.EmailCodeVerifyResponse> verifyEmailCode(@Body AuthModels.EmailCodeVerifyRequest request);

    @POST("api/auth/email/password/reset")
    Call<AuthModels.EmailChallengeResponse> resetPassword(@Body AuthModels.EmailPasswordResetRequest request);

    @POST("api/auth/refresh")
    Call<AuthModels.AuthTokenResponse> refreshToken(@Body AuthModels.AuthRefreshRequest request);

    /**
     * Logout sends no body. The access token travels only in this header, which the caller
     * prefixes with "Bearer ".
     */
    @POST("api/auth/logout")
    Call<Void> logout(@Header("Authorization") String authorization);
}
