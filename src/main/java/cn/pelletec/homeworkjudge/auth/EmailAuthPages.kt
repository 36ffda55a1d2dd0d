package cn.pelletec.homeworkjudge.auth

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import cn.pelletec.homeworkjudge.R
import cn.pelletec.homeworkjudge.ScrollingBackScaffold
import cn.pelletec.homeworkjudge.network.AuthApiClient
import cn.pelletec.homeworkjudge.network.AuthModels
import cn.pelletec.homeworkjudge.network.AuthSession
import cn.pelletec.homeworkjudge.userMessage

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** E-mail, then password (and invite code for a new e-mail); forgot password from the password step. */
@Composable
internal fun EmailAuthPage(router: AuthFlowRouter, onSignedIn: () -> Unit, onClose: () -> Unit) {
    val context = LocalContext.current
    val client = remember(context) { AuthApiClient(context) }
    val scope = rememberCoroutineScope()
    val email = rememberSaveable { mutableStateOf("") }
    val password = rememberSaveable { mutableStateOf("") }
    var invite by rememberSaveable { mutableStateOf("") }
    val flowToken = rememberSaveable { mutableStateOf("") }
    val showPasswordStep = rememberSaveable { mutableStateOf(false) }
    val inviteRequired = rememberSaveable { mutableStateOf(false) }
    val showForgotConfirm = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    val networkError = stringResource(R.string.network_error)
    val goToVerifyCode: (String, String, Int) -> Unit = { mail, token, cooldown ->
        router.push(AuthRoute.VerifyCode(mail, token, cooldown))
    }
    AuthPage(R.string.email_auth_title, onClose) {
        Image(painterResource(R.drawable.app_logo), null, Modifier.size(72.dp).align(Alignment.CenterHorizontally))
        Text(stringResource(R.string.email_auth_summary), style = MaterialTheme.typography.bodyMedium)
        OutlinedTextField(
            value = email.value,
            // Another e-mail needs a new flow, so the password step closes.
            onValueChange = { email.value = it; showPasswordStep.value = false },
            label = { Text(stringResource(R.string.email_hint)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        if (showPasswordStep.value) {
            PasswordField(password, R.string.password_hint)
            if (inviteRequired.value) {
                OutlinedTextField(
                    value = invite,
                    onValueChange = { invite = it },
                    label = { Text(stringResource(R.string.invite_title)) },
                    supportingText = { Text(stringResource(R.string.invite_hint)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
        SubmitButton(if (showPasswordStep.value) R.string.login_or_register else R.string.login_next_step, errorMessage, isLoading, scope) {
            if (!showPasswordStep.value) {
                submitEmailLogin(
                    networkError, goToVerifyCode, context, isLoading, client, email, errorMessage,
                    flowToken, showPasswordStep, inviteRequired,
                )
            } else {
                isLoading.value = true
                try {
                    val response = withContext(Dispatchers.IO) {
                        challengeEmailRequest(client, flowToken.value, invite, password)
                    }
                    if (response.currentStep == AuthModels.AuthFlowStep.DONE) {
                        signIn(context, response.token, email.value.trim(), onSignedIn)
                    } else if (response.currentStep == AuthModels.AuthFlowStep.CODE_SENT) {
                        goToVerifyCode(
                            email.value.trim(),
                            response.flowToken ?: flowToken.value,
                            response.resendCooldownRemaining.toInt(),
                        )
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    errorMessage.value = e.userMessage(context)
                } finally {
                    isLoading.value = false
                }
            }
        }
        // Only a known e-mail has a password to reset.
        if (showPasswordStep.value && !inviteRequired.value) {
            TextButton(onClick = { showForgotConfirm.value = true }, enabled = !isLoading.value) {
                Text(stringResource(R.string.forgot_password))
            }
        }
    }
    if (showForgotConfirm.value) {
        AlertDialog(
            onDismissRequest = { showForgotConfirm.value = false },
            title = { Text(stringResource(R.string.forgot_password_confirm_title)) },
            text = { Text(stringResource(R.string.forgot_password_confirm_content)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        errorMessage.value = ""
                        scope.launch {
                            submitForgotPassword(
                                goToVerifyCode, flowToken.value, context, isLoading, client, showForgotConfirm,
                                email, errorMessage,
                            )
                        }
                    },
                    enabled = !isLoading.value,
                ) { Text(stringResource(R.string.common_ok)) }
            },
            dismissButton = {
                TextButton(onClick = { showForgotConfirm.value = false }) { Text(stringResource(R.string.common_cancel)) }
            },
        )
    }
}

/** The code sent by e-mail: DONE signs in (registration), CODE_VERIFIED goes on to the new password (forgot). */
@Composable
internal fun VerifyCodePage(
    route: AuthRoute.VerifyCode,
    router: AuthFlowRouter,
    onSignedIn: () -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val client = remember(context) { AuthApiClient(context) }
    val scope = rememberCoroutineScope()
    val code = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val isResending = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    val resendCountdown = remember { mutableIntStateOf(route.resendCooldownSeconds) }
    val resendEpoch = remember { mutableIntStateOf(0) }
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(resendEpoch.intValue) {
        while (resendCountdown.intValue > 0) {
            delay(1000)
            resendCountdown.intValue -= 1
        }
    }
    AuthPage(R.string.verification_title, onBack) {
        Text(stringResource(R.string.verification_subtitle), style = MaterialTheme.typography.bodyMedium)
        Text(route.email, style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(
            value = code.value,
            onValueChange = { code.value = it },
            label = { Text(stringResource(R.string.verify_code)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
        )
        SubmitButton(R.string.login_next_step, errorMessage, isLoading, scope) {
            verifyCodeSubmit(isLoading, client, route.flowToken, code, errorMessage, context) { response ->
                if (response.currentStep == AuthModels.AuthFlowStep.DONE) {
                    signIn(context, response.token, route.email, onSignedIn)
                } else if (response.currentStep == AuthModels.AuthFlowStep.CODE_VERIFIED) {
                    router.push(AuthRoute.ResetPassword(route.email, response.flowToken ?: route.flowToken))
                }
            }
        }
        TextButton(
            onClick = {
                errorMessage.value = ""
                scope.launch {
                    resendVerifyCode(
                        focusRequester, context, isResending, client, route.flowToken, code, resendCountdown,
                        resendEpoch, errorMessage,
                    )
                }
            },
            enabled = resendCountdown.intValue <= 0 && !isResending.value,
        ) {
            Text(
                if (resendCountdown.intValue > 0) stringResource(R.string.resend_countdown, resendCountdown.intValue)
                else stringResource(R.string.resend_code)
            )
        }
    }
}

/** The new password after a verified forgot-password code; DONE signs in. */
@Composable
internal fun ResetPasswordPage(route: AuthRoute.ResetPassword, onSignedIn: () -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val client = remember(context) { AuthApiClient(context) }
    val scope = rememberCoroutineScope()
    val password = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    AuthPage(R.string.reset_password_title, onBack) {
        PasswordField(password, R.string.new_password_hint)
        SubmitButton(R.string.confirm_reset_password, errorMessage, isLoading, scope) {
            resetPasswordSubmit(isLoading, client, route.flowToken, password, errorMessage, context) { response ->
                if (response.currentStep == AuthModels.AuthFlowStep.DONE) {
                    signIn(context, response.token, route.email, onSignedIn)
                }
            }
        }
    }
}

/** The end of every flow: the session is kept and the flow closes where it was opened. */
private fun signIn(context: Context, token: AuthModels.AuthTokenResponse, email: String, onSignedIn: () -> Unit) {
    AuthSession.save(context, token, email)
    onSignedIn()
}

@Composable
private fun AuthPage(titleRes: Int, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    ScrollingBackScaffold(
        title = { Text(stringResource(titleRes)) },
        backIcon = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back)) },
        onBack = onBack,
        contentPadding = PaddingValues(24.dp),
        spacing = 12.dp,
        content = content,
    )
}

@Composable
private fun PasswordField(password: MutableState<String>, labelRes: Int) {
    var visible by remember { mutableStateOf(false) }
    OutlinedTextField(
        value = password.value,
        onValueChange = { password.value = it },
        label = { Text(stringResource(labelRes)) },
        singleLine = true,
        visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = {
            IconButton(onClick = { visible = !visible }) {
                Icon(
                    if (visible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                    contentDescription = stringResource(if (visible) R.string.hide_password else R.string.show_password),
                )
            }
        },
        modifier = Modifier.fillMaxWidth(),
    )
}

/** The page's error, if any, over its main button; a tap clears the error and runs [onSubmit]. */
@Composable
private fun SubmitButton(
    textRes: Int,
    errorMessage: MutableState<String>,
    isLoading: MutableState<Boolean>,
    scope: CoroutineScope,
    onSubmit: suspend () -> Unit,
) {
    if (errorMessage.value.isNotEmpty()) {
        Text(errorMessage.value, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
    }
    Button(
        onClick = {
            errorMessage.value = ""
            scope.launch { onSubmit() }
        },
        enabled = !isLoading.value,
        modifier = Modifier.fillMaxWidth(),
    ) { Text(stringResource(textRes)) }
}
