/*
 * Drives the email sign-in flow against the auth endpoints and keeps AuthFlowCache in step with
 * it. identifyEmail sends any flow token cached for the same email and then caches the token the
 * server returns. The later steps take that flow token as an argument from the caller. When a
 * challenge, a code verification or a password reset reports DONE, the cached flow is cleared.
 * This class only reads AuthSession and never stores the returned tokens itself.
 */
package cn.pelletec.homeworkjudge.network;

import android.content.Context;

import java.io.IOException;

public final class AuthApiClient {
    private final Context context;
    private final AuthApiService authApiService = ApiClient.create(AuthApiService.class);

    public AuthApiClient(Context context) {
        // Only the application context is kept, so a long-lived client does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    public AuthModels.EmailIdentityResponse identifyEmail(String email) throws IOException {
        String cachedFlowToken = AuthFlowCache.getMatchingFlowToken(context, email);
        AuthModels.EmailIdentityResponse response = ApiClient.execute(
                authApiService.identifyEmail(new AuthModels.EmailIdentityRequest(email, cachedFlowToken)));
        // The returned token overwrites the cache even when it differs from the one sent, so a
        // flow the server restarts replaces the old one.
        AuthFlowCache.save(context, email, response.getFlowToken());
        return response;
    }

    public AuthModels.EmailChallengeResponse challengeEmail(String flowToken, String password, String inviteCode)
            throws IOException {
        AuthModels.EmailChallengeResponse response = ApiClient.execute(authApiService.challengeEmail(
                new AuthModels.EmailChallengeRequest(flowToken, password, inviteCode, AuthSession.getDeviceId(context))));
        if (response.getCurrentStep() == AuthModels.AuthFlowStep.DONE) {
            AuthFlowCache.clear(context);
        }
        return response;
    }

    public AuthModels.EmailChallengeResponse resendEmailCode(String flowToken) throws IOException {
        return ApiClient.execute(authApiService.resendEmailCode(new AuthModels.EmailCodeResendRequest(flowToken)));
    }

    public AuthModels.EmailChallengeResponse forgotPassword(String flowToken) throws IOException {
        return ApiClient.execute(authApiService.forgotPassword(
                new AuthModels.EmailPasswordForgotRequest(flowToken)));
    }

    public AuthModels.EmailCodeVerifyResponse verifyEmailCode(String flowToken, String code) throws IOException {
        AuthModels.EmailCodeVerifyResponse response = ApiClient.execute(
                authApiService.verifyEmailCode(new AuthModels.EmailCodeVerifyRequest(flowToken, code)));
        if (response.getCurrentStep() == AuthModels.AuthFlowStep.DONE) {
            AuthFlowCache.clear(context);
        }
        return response;
    }

    public AuthModels.EmailChallengeResponse resetPassword(String flowToken, String newPassword) throws IOException {
        AuthModels.EmailChallengeResponse response = ApiClient.execute(
                authApiService.resetPassword(new AuthModels.EmailPasswordResetRequest(flowToken, newPassword)));
        if (response.getCurrentStep() == AuthModels.AuthFlowStep.DONE) {
            AuthFlowCache.clear(context);
        }
        return response;
    }

    /**
     * Used by AuthorizedCaller after a 401, which then stores the result. A missing refresh token
     * is sent as null.
     */
    AuthModels.AuthTokenResponse refreshToken() throws IOException {
        return ApiClient.execute(authApiService.refreshToken(
                new AuthModels.AuthRefreshRequest(AuthSession.getRefreshToken(context), AuthSession.getDeviceId(context))));
    }

    public void logout(String accessToken) throws IOException {
        // The body is discarded. Only a non-2xx status matters, and it surfaces as an
        // ApiException.
        ApiClient.execute(authApiService.logout("Bearer " + accessToken));
    }
}
