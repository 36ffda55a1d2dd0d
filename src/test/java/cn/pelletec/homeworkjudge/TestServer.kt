package cn.pelletec.homeworkjudge

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import cn.pelletec.homeworkjudge.network.AuthApiClient
import cn.pelletec.homeworkjudge.network.AuthSession
import java.net.URI
import stubs.JudgeServer

/**
 * The stand-in server, started once per test JVM on the port of the "homeworkjudge.api" property
 * (set by the pom), the base URL that ApiClient reads.
 */
object TestServer {
    private val instance: JudgeServer by lazy {
        JudgeServer.start(URI(System.getProperty("homeworkjudge.api")).port)
    }

    fun start(): JudgeServer = instance

    /** Registers a fresh teacher through the server's real flow and saves the session, as sign-in does. */
    fun signInNewTeacher(email: String = "t${System.nanoTime()}@example.com", password: String = "secret123"): String {
        val server = start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val client = AuthApiClient(context)
        val flow = client.identifyEmail(email).flowToken
        val sent = client.challengeEmail(flow, password, server.newInviteCode())
        val done = client.verifyEmailCode(sent.flowToken ?: flow, server.lastCodeFor(email))
        AuthSession.save(context, done.token, email)
        return email
    }
}
