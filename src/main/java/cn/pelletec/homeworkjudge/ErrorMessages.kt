package cn.pelletec.homeworkjudge

import android.content.Context
import cn.pelletec.homeworkjudge.network.ApiException
import java.io.IOException

/**
 * The server's message for an ApiException, the network text for other I/O failures, and the
 * exception's own message otherwise.
 */
fun Throwable.userMessage(context: Context): String = when (this) {
    is ApiException -> message ?: context.getString(R.string.network_error)
    is IOException -> context.getString(R.string.network_error)
    else -> message ?: context.getString(R.string.network_error)
}

/** True for a 401: the session is gone and the sign-in flow is needed. */
fun Throwable.isAuthError(): Boolean = this is ApiException && statusCode == 401
