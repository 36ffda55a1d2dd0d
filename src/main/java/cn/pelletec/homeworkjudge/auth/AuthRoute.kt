/*
 * Routes of the auth flow, each carrying the email and flow token.
 */
package cn.pelletec.homeworkjudge.auth

sealed interface AuthRoute {
    /**
     * Also carries a resend cooldown in seconds.
     */
    data class VerifyCode(
        val email: String,
        val flowToken: String,
        val resendCooldownSeconds: Int,
    ) : AuthRoute

    data class ResetPassword(
        val email: String,
        val flowToken: String,
    ) : AuthRoute
}
