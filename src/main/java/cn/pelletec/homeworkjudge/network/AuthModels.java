/*
 * Gson request and response types for the email sign-in flow, token refresh and error bodies. The
 * request classes are package-private and only serialized, with their final fields written under
 * their field names. The response classes are filled by reflection, so their field names must
 * match the server's JSON keys. Each flow response carries a flow token and the current step that
 * callers branch on, and it can carry an AuthTokenResponse.
 */
package cn.pelletec.homeworkjudge.network;

public final class AuthModels {
    private AuthModels() {
    }

    /**
     * These constants must match the step names in the server's JSON. Gson maps an unknown name to
     * null, so getCurrentStep() can return null.
     */
    public enum AuthFlowStep {
        EMAIL_IDENTIFIED,
        INVITE_REQUIRED,
        CODE_SENT,
        CODE_VERIFIED,
        DONE
    }

    static final class EmailIdentityRequest {
        private final String email;
        /**
         * This is null when no flow is cached for the email. Gson leaves null fields out by
         * default, so the key is then missing from the request.
         */
        private final String flowToken;

        EmailIdentityRequest(String email, String flowToken) {
            this.email = email;
            this.flowToken = flowToken;
        }
    }

    public static final class EmailIdentityResponse {
        private String flowToken;
        private AuthFlowStep currentStep;
        /**
         * The field is boxed so that a missing value can be told apart from a real zero.
         */
        private Long resendCooldownRemaining;

        public String getFlowToken() {
            return flowToken;
        }

        public AuthFlowStep getCurrentStep() {
            return currentStep;
        }

        /**
         * A missing cooldown is reported as 60, while an explicit 0 from the server stays 0.
         */
        public long getResendCooldownRemaining() {
            return resendCooldownRemaining == null ? 60 : resendCooldownRemaining;
        }
    }

    static final class EmailChallengeRequest {
        private final String flowToken;
        private final String password;
        /**
         * A null password or invite code is left out of the JSON, like any other null field.
         */
        private final String inviteCode;
        private final String deviceId;

        EmailChallengeRequest(String flowToken, String password, String inviteCode, String deviceId) {
            this.flowToken = flowToken;
            this.password = password;
            this.inviteCode = inviteCode;
            this.deviceId = deviceId;
        }
    }

    static final class EmailCodeResendRequest {
        private final String flowToken;

        EmailCodeResendRequest(String flowToken) {
            this.flowToken = flowToken;
        }
    }

    static final class EmailCodeVerifyRequest {
        private final String flowToken;
        private final String code;

        EmailCodeVerifyRequest(String flowToken, String code) {
            this.flowToken = flowToken;
            this.code = code;
        }
    }

    static final class EmailPasswordForgotRequest {
        private final String flowToken;

        EmailPasswordForgotRequest(String flowToken) {
            this.flowToken = flowToken;
        }
    }

    static final class EmailPasswordResetRequest {
        private final String flowToken;
        private final String newPassword;

        EmailPasswordResetRequest(String flowToken, String newPassword) {
            this.flowToken = flowToken;
            this.newPassword = newPassword;
        }
    }

    public static final class EmailChallengeResponse {
        private String flowToken;
        private AuthFlowStep currentStep;
        /**
         * This is null unless the server includes a token object in the response.
         */
        private AuthTokenResponse token;
        private Long resendCooldownRemaining;

        public String getFlowToken() {
            return flowToken;
        }

        public AuthFlowStep getCurrentStep() {
            return currentStep;
        }

        public AuthTokenResponse getToken() {
            return token;
        }

        public long getResendCooldownRemaining() {
            return resendCooldownRemaining == null ? 60 : resendCooldownRemaining;
        }
    }

    /**
     * Unlike EmailChallengeResponse, this type has no cooldown field, so verification gives no
     * resend timer.
     */
    public static final class EmailCodeVerifyResponse {
        private String flowToken;
        private AuthFlowStep currentStep;
        private AuthTokenResponse token;

        public String getFlowToken() {
            return flowToken;
        }

        public AuthFlowStep getCurrentStep() {
            return currentStep;
        }

        public AuthTokenResponse getToken() {
            return token;
        }
    }

    /**
     * AuthSession stores these three values. The refresh endpoint returns this same type.
     */
    public static final class AuthTokenResponse {
        private String accessToken;
        private String refreshToken;
        private String deviceId;

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public String getDeviceId() {
            return deviceId;
        }
    }

    static final class AuthRefreshRequest {
        private final String refreshToken;
        private final String deviceId;

        AuthRefreshRequest(String refreshToken, String deviceId) {
            this.refreshToken = refreshToken;
            this.deviceId = deviceId;
        }
    }

    /**
     * The shape of a non-2xx body, as parsed by ApiClient.execute.
     */
    static final class ExceptionDetail {
        private String message;

        String getMessage() {
            // A null or empty message falls back to the same default text that ApiClient.execute
            // starts with.
            return message == null || message.isEmpty() ? "请求失败" : message;
        }
    }
}
