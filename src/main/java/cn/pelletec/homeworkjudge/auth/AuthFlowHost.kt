package cn.pelletec.homeworkjudge.auth

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Modifier

/**
 * The e-mail sign-in flow, full-screen over the app: the e-mail page, and over it the routes that
 * the router holds (verify code, reset password). The e-mail page keeps its input while a route is
 * open, so back returns to it as it was.
 */
@Composable
fun AuthFlowHost(onSignedIn: () -> Unit, onClose: () -> Unit) {
    val router = remember { AuthFlowRouter() }
    val pages = rememberSaveableStateHolder()
    Surface(Modifier.fillMaxSize()) {
        when (val route = router.stack.lastOrNull()) {
            null -> pages.SaveableStateProvider("email") { EmailAuthPage(router, onSignedIn, onClose) }
            is AuthRoute.VerifyCode -> key(route) {
                VerifyCodePage(route, router, onSignedIn, onBack = remember(router) { AuthFlowHostPop(router) })
            }
            is AuthRoute.ResetPassword -> key(route) {
                ResetPasswordPage(route, onSignedIn, onBack = remember(router) { AuthFlowHostPop(router) })
            }
        }
    }
}
