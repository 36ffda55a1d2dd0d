/*
 * Holds one lazily started JudgeServer for the whole test process. It also provides a helper that
 * takes a new teacher through e-mail sign-up to a saved session.
 */
package cn.pelletec.homeworkjudge

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import cn.pelletec.homeworkjudge.network.AuthApiClient
import cn.pelletec.homeworkjudge.network.AuthSession
import stubs.JudgeServer

/**
 * The stand-in server, started once per test sandbox on a free port. Its URL goes into the
 * "homeworkjudge.api" property that ApiClient reads, so every test calls [start] (or
 * [signInNewTeacher]) before the app makes its first request.
 */
object TestServer {
    private val instance: JudgeServer by lazy {
        // Port 0 lets the system pick a free port. lazy makes the start and the property write
        // happen once, on first use.
        JudgeServer.start(0).also { System.setProperty("homeworkjudge.api", it.baseUrl()) }
    }

    fun start(): JudgeServer = instance

    /** Registers a fresh teacher through the server's real flow and saves the session, as sign-in does. */
    fun signInNewTeacher(email: String = "t${System.nanoTime()}@example.com", password: String = "secret123"): String {
        // Calling start first ensures the API property is set before the auth client's first
        // request.
        val server = start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val client = AuthApiClient(context)
        // Each step's flow token feeds the next. The verify step falls back to the first token
        // when the challenge returns none.
        val flow = client.identifyEmail(email).flowToken
        // A new invite code from the server is passed with the password for registration.
        val sent = client.challengeEmail(flow, password, server.newInviteCode())
        // The e-mail code comes from the server through lastCodeFor, so the test needs no mailbox.
        val done = client.verifyEmailCode(sent.flowToken ?: flow, server.lastCodeFor(email))
        AuthSession.save(context, done.token, email)
        return email
    }
}
