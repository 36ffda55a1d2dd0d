package cn.pelletec.homeworkjudge

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import cn.pelletec.homeworkjudge.network.ApiException
import java.io.IOException
import java.util.concurrent.CancellationException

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

/**
 * A page's call to the server, with [busy] set while it runs: a 401 opens the sign-in flow, any
 * other failure shows its message in a Toast.
 */
suspend fun runPageCall(
    context: Context,
    onAuthRequired: () -> Unit,
    busy: MutableState<Boolean>? = null,
    block: suspend () -> Unit,
) {
    busy?.value = true
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        if (e.isAuthError()) onAuthRequired() else Toast.makeText(context, e.userMessage(context), Toast.LENGTH_SHORT).show()
    } finally {
        busy?.value = false
    }
}
